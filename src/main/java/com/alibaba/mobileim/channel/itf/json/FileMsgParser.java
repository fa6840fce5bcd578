/*
 * Turns an incoming file or image packet into one MessageItem of subtype 7 whose content is a
 * fetch URL for the full file and whose preview URL requests a thumbnail. CaptchaSizer supplies
 * the default image format, the maximum size used when the packet omits dimensions, and the
 * thumbnail rectangle. The stored userId and tribeId are written into both URLs.
 */
package com.alibaba.mobileim.channel.itf.json;

import android.graphics.Rect;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.captcha.CaptchaSizer;
import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.service.ImageSizeProvider;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMsgParser implements MessageParser
{
  private MessageItem item;
  private String userId;
  private long tribeId;
  private ImageSizeProvider fetchUrlBuilder = new CaptchaSizer(ChannelConfig.getContext());

  /**
   * Keeps the user and tribe ids that each fetch URL built by unpackData carries.
   */
  public FileMsgParser(ImageSizeProvider fetchUrlBuilder, String userId, long tribeId)
  {
    this.userId = userId;
    this.tribeId = tribeId;
  }

  @Override
  public int unpackData(String message)
  {
    try
    {
      JSONObject jPkt = new JSONObject(message);
      String fromId = jPkt.getString("fromId");
      String content = null;
      int type = jPkt.getInt("msgSendTime");
      long uuid = jPkt.getLong("uuid"); if (uuid == 0L) uuid = ChannelUtil.newMsgId();
      int tribeType = jPkt.optInt("tribeType");

      JSONObject jContent = jPkt.getJSONObject("msgContent");
      String filehash = jContent.getString("fileextend");
      // The stored file name is the filehash field followed by the fileextend field, e.g. "abc"
      // and ".jpg" give "abc.jpg".
      String pic = jContent.getString("filehash") + filehash;
      int filelen = jContent.getInt("filelen");
      String ip = jContent.getString("ftsip");
      int port = jContent.getInt("ftsport");
      String ssession = jContent.getString("ssession");

      // Both the content URL and the preview URL share this prefix built from the file server
      // address.
      String sPrefixUrl = ChannelClient.getFileServerUrl() + "fetch?";
      CaptchaSizer fetchCssPropertiesBuilderWrapper = new CaptchaSizer(ChannelConfig.getContext());
      String thumbFormat = fetchCssPropertiesBuilderWrapper.getImageType();
      Rect maxSize = new Rect(0, 0, fetchCssPropertiesBuilderWrapper.getMaxWidth(), fetchCssPropertiesBuilderWrapper.getMaxHeight());
      int maxWidth = maxSize.width();
      int maxHeight = maxSize.height();
      int imageW = 0;
      int imageH = 0;
      // A missing width or height falls back to the sizer's maximum, so the thumbnail is computed
      // as for a maximum-sized image.
      if (jContent.has("width")) {
        imageW = jContent.getInt("width");
      }
      else {
        imageW = maxWidth;
      }

      if (jContent.has("height")) {
        imageH = jContent.getInt("height");
      }
      else {
        imageH = maxHeight;
      }

      // gif previews keep the default thumbnail format
      String format = null;
      // The format drops the extension's leading character, so ".png" gives "png"; for extensions
      // other than gif it also replaces the thumbnail format, and an empty extension uses the
      // sizer's default.
      if (TextUtils.isEmpty(filehash))
        format = thumbFormat;
      else if (".gif".equals(filehash))
        format = filehash.substring(1, filehash.length());
      else {
        format = filehash.substring(1, filehash.length());
        thumbFormat = format;
      }

      // maxSize is reused to hold the image's own size, which getThumbRect scales into the
      // thumbnail rectangle.
      maxSize.left = 0;
      maxSize.right = imageW;
      maxSize.top = 0;
      maxSize.bottom = imageH;

      Rect thumbSize = fetchCssPropertiesBuilderWrapper.getThumbRect(maxSize);

      StringBuilder urlbuilder = new StringBuilder(128);
      // thumbnail=0 requests the full file at its original size and format.
      urlbuilder.append(sPrefixUrl).append("uid=").append(URLEncoder.encode(this.userId, "UTF-8")).append("&tid=").append(this.tribeId).append("&ftsip=").append(ip).append("&ftsport=").append(port).append("&ssession=").append(ssession).append("&filesize=").append(filelen).append("&filename=").append(pic).append("&thumbnail=0&width=").append(imageW).append("&height=").append(imageH).append("&format=").append(format);
      content = urlbuilder.toString();
      String userId = URLEncoder.encode(this.userId, "UTF-8");
      long tribeId = this.tribeId;
      int orgWidth = thumbSize.width();
      int orgHeight = thumbSize.height();
      int width = thumbSize.width();
      int height = thumbSize.height();

      StringBuilder builder = new StringBuilder(128);
      // thumbnail=2 requests a preview; both width/height and thumb_width/thumb_height carry the
      // thumbnail rectangle's size.
      builder.append(sPrefixUrl).append("uid=").append(userId).append("&tid=").append(tribeId).append("&ftsip=").append(ip).append("&ftsport=").append(port).append("&ssession=").append(ssession).append("&filesize=").append(filelen).append("&filename=").append(pic).append("&thumbnail=2&width=").append(orgWidth).append("&height=").append(orgHeight).append("&format=").append(thumbFormat).append("&thumb_width=").append(width).append("&thumb_height=").append(height);

      // item is assigned only after every field has parsed, so a failed parse leaves getItem
      // returning null or the previous call's item.
      this.item = new MessageItem();
      this.item.setAuthorId(fromId);
      this.item.setTime(type);
      this.item.setMsgId(uuid);
      this.item.setFileSize(filelen);
      this.item.setFileName(pic);
      this.item.setSubType(7);
      // Width and height record the packet's size, or the fallback maximum, not the thumbnail
      // size.
      this.item.setWidth(imageW);
      this.item.setHeight(imageH);
      this.item.setContent(content);
      String previewUrl = builder.toString();
      this.item.setPreviewUrl(previewUrl);
      this.item.setTribeType(tribeType);
    } catch (JSONException e) {
      DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
    } catch (UnsupportedEncodingException e) {
      DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
    }

    return 0;
  }

  @Override
  public String packData()
  {
    return null;
  }

  public MessageItem getItem() {
    return this.item;
  }
}
