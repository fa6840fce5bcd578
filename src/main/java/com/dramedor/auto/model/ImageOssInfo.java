/*
 * Plain image record: path, object key and URL, with directory preset to "image".
 */
package com.dramedor.auto.model;

public class ImageOssInfo {
    public String imagePath;
    public String imageObjectKey;
    public String ossImageUrl;

    public String directory = "image";
}
