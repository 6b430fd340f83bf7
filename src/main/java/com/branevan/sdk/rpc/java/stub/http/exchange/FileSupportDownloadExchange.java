/*
 * Writes each chunk of an HTTP response body straight into the caller's OutputStream as it
 * arrives, rather than passing it to the parent class.
 */
package com.branevan.sdk.rpc.java.stub.http.exchange;

import org.eclipse.jetty.client.ContentExchange;
import org.eclipse.jetty.io.Buffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 支持文件下载
 */
public class FileSupportDownloadExchange extends ContentExchange {
    public FileSupportDownloadExchange(boolean cacheFields,OutputStream os) {
        super(cacheFields);
        this.os=os;
    }

    OutputStream os;


    @Override
    protected void onResponseContent(Buffer content) throws IOException {
        content.writeTo(os);
    }
}
