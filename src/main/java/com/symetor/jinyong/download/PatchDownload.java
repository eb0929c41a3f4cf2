package com.symetor.jinyong.download;

/** A book's pending patches; BookDownload downloads and applies them. */
public class PatchDownload {
}
