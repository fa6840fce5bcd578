package com.dramedor.auto.model;

//预览缩略图信息
public class CatchPreview {
}
