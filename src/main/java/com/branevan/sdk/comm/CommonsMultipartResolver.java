/*
 * Spring's commons multipart resolver, set up at construction to keep temporary upload files in an
 * "UploadTemp" directory under the platform's temp base directory.
 */
package com.branevan.sdk.comm;

import com.branevan.sdk.platform.PlatformContext;

import java.io.File;
import java.io.IOException;

import org.springframework.core.io.FileSystemResource;

public class CommonsMultipartResolver extends
		org.springframework.web.multipart.commons.CommonsMultipartResolver {

	public CommonsMultipartResolver() throws IOException {
		super();
		String baseDir = PlatformContext.getTempBaseDir();
		baseDir += File.separator + File.separator + "UploadTemp";
		FileSystemResource uploadTempDir = new FileSystemResource(new File(baseDir));
		this.setUploadTempDir(uploadTempDir);
	}
}
