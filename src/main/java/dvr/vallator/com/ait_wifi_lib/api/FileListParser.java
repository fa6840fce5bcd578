/*
 * Parses the camera's XML file listing into FileBrowser entries using an XmlPullParser. Each file
 * element becomes one entry whose file path and thumbnail path are absolute http URLs on the host
 * supplied by AppConfig. Start tags fill in the entry currently open. The closing file tag derives
 * the thumbnail URL and appends the entry to the result. decodeList exposes the same parsing
 * through FileListCodec.
 */
package dvr.vallator.com.ait_wifi_lib.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FileListParser implements FileListCodec {
    /**
     * Supplies the host used to build every file URL and thumbnail URL.
     */
    AppConfig api;

    public FileListParser(Context context) {
        this.api = new AppConfig(context);
    }

    public ArrayList<FileBrowser> parseFileList(InputStream is) throws Exception {
        ArrayList<FileBrowser> list = new ArrayList();
        XmlPullParser parser = Xml.newPullParser();
        String filePathText = null;
        FileBrowser current = null;
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        // The numbers are XmlPullParser's event constants: 0 START_DOCUMENT, 1 END_DOCUMENT, 2
        // START_TAG and 3 END_TAG. The loop runs until the document ends.
        while (eventType != 1) {
            switch (eventType) {
                case 0:
                    list = new ArrayList();
                    break;
                case 2:
                    // The name, format, size and time tags all write to current, so they must
                    // appear inside a file element.
                    if (parser.getName().equals("file")) {
                        current = new FileBrowser();
                        break;
                    } else if (parser.getName().equals("name")) {
                        parser.next();
                        String[] part = parser.getText().split("/");
                        if (part.length > 0) {
                            current.setFileName(part[part.length - 1]);
                        }
                        filePathText = parser.getText();
                        current.setFilePath("http://" + this.api.getHost() + parser.getText());
                        break;
                    } else if (parser.getName().equals("format")) {
                        // The size, fps and time attributes are optional and are set only when
                        // non-empty. A non-numeric fps or time throws and aborts the whole parse.
                        // The text following the attributes is stored as the file type.
                        FileBrowser.FileFormat format = current.new FileFormat();
                        if (!TextUtils.isEmpty(parser.getAttributeValue("", "size"))) {
                            format.setRatio(parser.getAttributeValue("", "size"));
                        }
                        if (!TextUtils.isEmpty(parser.getAttributeValue("", "fps"))) {
                            format.setfFps(Integer.parseInt(parser.getAttributeValue("", "fps")));
                        }
                        if (!TextUtils.isEmpty(parser.getAttributeValue("", "time"))) {
                            format.setfTime(Float.parseFloat(parser.getAttributeValue("", "time")));
                        }
                        current.setmFileFormat(format);
                        parser.next();
                        current.setFileType(parser.getText());
                        break;
                    } else if (parser.getName().equals("size")) {
                        parser.next();
                        // A size that is not a whole number makes Long.parseLong throw, which ends
                        // the parse.
                        current.setFileSize(Long.parseLong(parser.getText()));
                        break;
                    } else if (parser.getName().equals("time")) {
                        parser.next();
                        current.setCreateTime(parser.getText());
                        break;
                    } else {
                        break;
                    }
                case 3:
                    if (!parser.getName().equals("file")) {
                        break;
                    }
                    String IMG_BASE_PATH;
                    if (filePathText.indexOf("SD/") < 0) {
                        IMG_BASE_PATH = "http://" + this.api.getHost() + "/thumb" + filePathText;
                    } else {
                        IMG_BASE_PATH = "http://" + this.api.getHost() + "/thumb" + filePathText.substring(filePathText.lastIndexOf("SD") + 2);
                    }
                    current.setThumbPath(IMG_BASE_PATH);
                    list.add(current);
                    // Clearing current keeps later tags from modifying the entry already added to
                    // the list.
                    current = null;
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        return list;
    }

    @Override
    public List decodeList(InputStream is) throws Exception {
        // Returns the same list parseFileList builds, typed as a raw List for the codec interface.
        return parseFileList(is);
    }

    @Override
    public String encodeList(List<FileBrowser> fileList) throws Exception {
        return null;
    }
}
