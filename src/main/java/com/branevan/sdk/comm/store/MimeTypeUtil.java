/*
 * Looks up a file suffix, a three-digit code and a content-type string for each MimeType constant,
 * and goes back from a suffix or a code to the constant. A static block fills three forward tables
 * keyed by MimeType. It then builds two reverse tables by inverting the code and suffix tables.
 * The lookup methods only read these maps and return null when a key is absent.
 */
package com.branevan.sdk.comm.store;

import java.util.HashMap;
import java.util.Map;

/**
 * 全部MimeType对应的常用后缀及类型表
 */
public class MimeTypeUtil {
	/**
	 * Maps each type to its suffix without a leading dot, e.g. application_msexcel_xls to "xls".
	 * There is one entry per constant and all suffixes differ, so the reverse table below can be
	 * built without losing entries.
	 */
	static Map<MimeType,String> metaTypeSuffixMaping = new HashMap<MimeType,String>();
	/**
	 * Inverse of the suffix table, built from it in the static block. Keys are lower-case suffixes
	 * without a dot, so lookups are case-sensitive and "XLS" or ".xls" find nothing.
	 */
	static Map<String,MimeType> suffixMetaTypeMaping = new HashMap<String,MimeType>();
	/**
	 * Maps each type to a zero-padded three-digit code, "001" through "047", given out in the
	 * order the constants are declared. The codes are strings, so "9" and "009" are different
	 * keys.
	 */
	static Map<MimeType,String> meteTypeCodeMaping = new HashMap<MimeType,String>();
	/**
	 * Inverse of the code table, filled by a loop over it; with 47 distinct codes it holds 47
	 * entries.
	 */
	static Map<String,MimeType> codeMeteTypeMaping = new HashMap<String,MimeType>();
	/**
	 * Maps each type to a content-type string. Unlike the other forward tables it is many-to-one:
	 * all five application_octet_stream_* constants share "application/octet-stream". For that
	 * reason no reverse table is built from it.
	 */
	static Map<MimeType,String> metaTypeContextTypeMapping = new HashMap<MimeType,String>();
	
	static {
		
		// Every constant gets a distinct code. A repeated code would leave only one of its types
		// reachable through getMimeTypeByCode, and which one would depend on HashMap iteration
		// order.
		meteTypeCodeMaping.put(MimeType.application_msexcel_xls, "001");
		meteTypeCodeMaping.put(MimeType.application_msexcel_xla, "002");
		meteTypeCodeMaping.put(MimeType.application_mspowerpoint_ppt, "003");
		meteTypeCodeMaping.put(MimeType.application_mspowerpoint_ppz, "004");
		meteTypeCodeMaping.put(MimeType.application_mspowerpoint_pps, "005");
		meteTypeCodeMaping.put(MimeType.application_mspowerpoint_pot, "006");
		
		meteTypeCodeMaping.put(MimeType.application_msword_doc, "007");
		meteTypeCodeMaping.put(MimeType.application_msword_dot, "008");
		meteTypeCodeMaping.put(MimeType.application_pdf, "009");
		meteTypeCodeMaping.put(MimeType.application_rtf_rtf, "010");
		meteTypeCodeMaping.put(MimeType.application_zip_zip, "011");
		
		meteTypeCodeMaping.put(MimeType.application_x_shockwave_flash_swf, "012");
		meteTypeCodeMaping.put(MimeType.application_x_shockwave_flash_cab, "013");
		meteTypeCodeMaping.put(MimeType.application_acad_dwg, "014");
	    meteTypeCodeMaping.put(MimeType.application_astound_asd, "015");
		meteTypeCodeMaping.put(MimeType.application_astound_asn, "016");
		
		
		meteTypeCodeMaping.put(MimeType.application_dsptype_tsp, "017");
		meteTypeCodeMaping.put(MimeType.application_futuresplash_spl, "018");
		meteTypeCodeMaping.put(MimeType.application_gzip_gz, "019");
		meteTypeCodeMaping.put(MimeType.application_mshelp_hlp, "020");
		meteTypeCodeMaping.put(MimeType.application_mshelp_chm, "021");
	    
		meteTypeCodeMaping.put(MimeType.application_octet_stream_bin, "022");
		meteTypeCodeMaping.put(MimeType.application_octet_stream_exe, "023");
		meteTypeCodeMaping.put(MimeType.application_octet_stream_com, "024");
		meteTypeCodeMaping.put(MimeType.application_octet_stream_dll, "025");
		meteTypeCodeMaping.put(MimeType.application_octet_stream_class, "026");
		meteTypeCodeMaping.put(MimeType.application_x_compress_z, "027");
		
		meteTypeCodeMaping.put(MimeType.application_x_gtar, "028");
		meteTypeCodeMaping.put(MimeType.application_x_javascript_js, "029");
	
		meteTypeCodeMaping.put(MimeType.application_x_sh_sh, "030");
		meteTypeCodeMaping.put(MimeType.application_x_shar_shar, "031");
		meteTypeCodeMaping.put(MimeType.application_x_tar_tar, "032");
		meteTypeCodeMaping.put(MimeType.application_x_ustar_ustar, "033");
		
	
		meteTypeCodeMaping.put(MimeType.audio_basic_au, "034");
		meteTypeCodeMaping.put(MimeType.audio_basic_snd, "035");
		meteTypeCodeMaping.put(MimeType.audio_x_wav_wav, "036");
		
	
		meteTypeCodeMaping.put(MimeType.image_gif_gif, "037");
		meteTypeCodeMaping.put(MimeType.image_jpeg_jpeg, "038");
		meteTypeCodeMaping.put(MimeType.image_jpeg_jpg, "039");
		meteTypeCodeMaping.put(MimeType.image_jpeg_jpe, "040");
	
		meteTypeCodeMaping.put(MimeType.video_mpeg_mpeg, "041");
		meteTypeCodeMaping.put(MimeType.video_mpeg_mpg, "042");
		meteTypeCodeMaping.put(MimeType.video_mpeg_mpe, "043");
		
		meteTypeCodeMaping.put(MimeType.video_quicktime_qt, "044");
		meteTypeCodeMaping.put(MimeType.video_quicktime_mov, "045");
		meteTypeCodeMaping.put(MimeType.video_x_msvideo_avi, "046");
		meteTypeCodeMaping.put(MimeType.video_x_sgi_movie_movie, "047");
		
		
			// Runs only after all codes are put, so the reverse table is complete. A code put
			// after this loop would be found by getMimeTypeCode but not by getMimeTypeByCode.
			for(MimeType type:meteTypeCodeMaping.keySet()){
				codeMeteTypeMaping.put(meteTypeCodeMaping.get(type), type);
		    }
		//SUFFIX///////////////////////////////////////////
		metaTypeSuffixMaping.put(MimeType.application_msexcel_xls, "xls");
		// Suffixes must stay unique across constants. If two types shared "jpg",
		// getMimeTypeBySuffix("jpg") would return whichever one the inverting loop happened to
		// visit last.
		metaTypeSuffixMaping.put(MimeType.application_msexcel_xla, "xla");
		metaTypeSuffixMaping.put(MimeType.application_mspowerpoint_ppt, "ppt");
		metaTypeSuffixMaping.put(MimeType.application_mspowerpoint_ppz, "ppz");
		metaTypeSuffixMaping.put(MimeType.application_mspowerpoint_pps, "pps");
		metaTypeSuffixMaping.put(MimeType.application_mspowerpoint_pot, "pot");
		metaTypeSuffixMaping.put(MimeType.application_msword_doc, "doc");
		metaTypeSuffixMaping.put(MimeType.application_msword_dot, "dot");
		metaTypeSuffixMaping.put(MimeType.application_pdf, "pdf");
		metaTypeSuffixMaping.put(MimeType.application_rtf_rtf, "rtf");
		metaTypeSuffixMaping.put(MimeType.application_zip_zip, "zip");
		metaTypeSuffixMaping.put(MimeType.application_x_shockwave_flash_swf, "swf");
		metaTypeSuffixMaping.put(MimeType.application_x_shockwave_flash_cab, "cab");
		metaTypeSuffixMaping.put(MimeType.application_acad_dwg, "dwg");
		metaTypeSuffixMaping.put(MimeType.application_astound_asd, "asd");
		metaTypeSuffixMaping.put(MimeType.application_astound_asn, "asn");
		
		
		metaTypeSuffixMaping.put(MimeType.application_dsptype_tsp, "tsp");
		metaTypeSuffixMaping.put(MimeType.application_futuresplash_spl, "spl");
		metaTypeSuffixMaping.put(MimeType.application_gzip_gz, "gz");
		metaTypeSuffixMaping.put(MimeType.application_mshelp_hlp, "hlp");
		metaTypeSuffixMaping.put(MimeType.application_mshelp_chm, "chm");
		
		
		metaTypeSuffixMaping.put(MimeType.application_octet_stream_bin, "bin");
		metaTypeSuffixMaping.put(MimeType.application_octet_stream_exe, "exe");
		metaTypeSuffixMaping.put(MimeType.application_octet_stream_com, "com");
		metaTypeSuffixMaping.put(MimeType.application_octet_stream_dll, "dll");
		metaTypeSuffixMaping.put(MimeType.application_octet_stream_class, "class");
		metaTypeSuffixMaping.put(MimeType.application_x_compress_z, "z");
		
		metaTypeSuffixMaping.put(MimeType.application_x_gtar, "gtar");
		metaTypeSuffixMaping.put(MimeType.application_x_javascript_js, "js");
	
		metaTypeSuffixMaping.put(MimeType.application_x_sh_sh, "sh");
		metaTypeSuffixMaping.put(MimeType.application_x_shar_shar, "shar");
		metaTypeSuffixMaping.put(MimeType.application_x_tar_tar, "tar");
		metaTypeSuffixMaping.put(MimeType.application_x_ustar_ustar, "ustar");
		
		metaTypeSuffixMaping.put(MimeType.audio_basic_au, "au");
		metaTypeSuffixMaping.put(MimeType.audio_basic_snd, "snd");
		metaTypeSuffixMaping.put(MimeType.audio_x_wav_wav, "wav");
		
	
		metaTypeSuffixMaping.put(MimeType.image_gif_gif, "gif");
		metaTypeSuffixMaping.put(MimeType.image_jpeg_jpeg, "jpeg");
		metaTypeSuffixMaping.put(MimeType.image_jpeg_jpg, "jpg");
		metaTypeSuffixMaping.put(MimeType.image_jpeg_jpe, "jpe");
	
		metaTypeSuffixMaping.put(MimeType.video_mpeg_mpeg, "mpeg");
		metaTypeSuffixMaping.put(MimeType.video_mpeg_mpg, "mpg");
		metaTypeSuffixMaping.put(MimeType.video_mpeg_mpe, "mpe");
		
		metaTypeSuffixMaping.put(MimeType.video_quicktime_qt, "qt");
		metaTypeSuffixMaping.put(MimeType.video_quicktime_mov, "mov");
		metaTypeSuffixMaping.put(MimeType.video_x_msvideo_avi, "avi");
		metaTypeSuffixMaping.put(MimeType.video_x_sgi_movie_movie, "movie");
		
		
		// Inverts the suffix table only after it is complete, giving for example "mov" to
		// video_quicktime_mov.
		for(MimeType type:metaTypeSuffixMaping.keySet()){
			suffixMetaTypeMaping.put(metaTypeSuffixMaping.get(type), type);
	    }
			
		//////////////setContentType////////////////
		metaTypeContextTypeMapping.put(MimeType.application_msexcel_xls, "application/msexcel");
		// xls and xla both map to "application/msexcel". Several types sharing one content-type
		// string is allowed here because nothing inverts this table.
		metaTypeContextTypeMapping.put(MimeType.application_msexcel_xla, "application/msexcel");
		metaTypeContextTypeMapping.put(MimeType.application_mspowerpoint_ppt, "application/mspowerpoint");
		metaTypeContextTypeMapping.put(MimeType.application_mspowerpoint_ppz, "application/mspowerpoint");
		metaTypeContextTypeMapping.put(MimeType.application_mspowerpoint_pps, "application/mspowerpoint");
		metaTypeContextTypeMapping.put(MimeType.application_mspowerpoint_pot, "application/mspowerpoint");
		metaTypeContextTypeMapping.put(MimeType.application_msword_doc, "application/msword");
		metaTypeContextTypeMapping.put(MimeType.application_msword_dot, "application/msword");
		metaTypeContextTypeMapping.put(MimeType.application_pdf, "application/pdf");
		metaTypeContextTypeMapping.put(MimeType.application_rtf_rtf, "application/rtf");
		metaTypeContextTypeMapping.put(MimeType.application_zip_zip, "application/zip");
		metaTypeContextTypeMapping.put(MimeType.application_x_shockwave_flash_swf, "application/x-shockwave-flash");
		metaTypeContextTypeMapping.put(MimeType.application_x_shockwave_flash_cab, "application/x-shockwave-flash");
		metaTypeContextTypeMapping.put(MimeType.application_acad_dwg, "application/acad");
		metaTypeContextTypeMapping.put(MimeType.application_astound_asd, "application/astound");
		metaTypeContextTypeMapping.put(MimeType.application_astound_asn, "application/astound");
		
		
		metaTypeContextTypeMapping.put(MimeType.application_dsptype_tsp, "application/dsptype");
		metaTypeContextTypeMapping.put(MimeType.application_futuresplash_spl, "application/futuresplash");
		metaTypeContextTypeMapping.put(MimeType.application_gzip_gz, "application/gzip");
		metaTypeContextTypeMapping.put(MimeType.application_mshelp_hlp, "application/mshelp");
		metaTypeContextTypeMapping.put(MimeType.application_mshelp_chm, "application/mshelp");
		
		
		metaTypeContextTypeMapping.put(MimeType.application_octet_stream_bin, "application/octet-stream");
		metaTypeContextTypeMapping.put(MimeType.application_octet_stream_exe, "application/octet-stream");
		metaTypeContextTypeMapping.put(MimeType.application_octet_stream_com, "application/octet-stream");
		metaTypeContextTypeMapping.put(MimeType.application_octet_stream_dll, "application/octet-stream");
		metaTypeContextTypeMapping.put(MimeType.application_octet_stream_class, "application/octet-stream");
		metaTypeContextTypeMapping.put(MimeType.application_x_compress_z, "application/x-compress");
		
		metaTypeContextTypeMapping.put(MimeType.application_x_gtar, "application/x-gtar");
		metaTypeContextTypeMapping.put(MimeType.application_x_javascript_js, "application/x-javascript");
	
		metaTypeContextTypeMapping.put(MimeType.application_x_sh_sh, "application/x-sh");
		metaTypeContextTypeMapping.put(MimeType.application_x_shar_shar, "application/x-shar");
		metaTypeContextTypeMapping.put(MimeType.application_x_tar_tar, "application/x-tar");
		metaTypeContextTypeMapping.put(MimeType.application_x_ustar_ustar, "application/x-ustar");
		
	
		metaTypeContextTypeMapping.put(MimeType.audio_basic_au, "audio/basic");
		metaTypeContextTypeMapping.put(MimeType.audio_basic_snd, "audio/basic");
		metaTypeContextTypeMapping.put(MimeType.audio_x_wav_wav, "audio/x-wav");
		
	
		metaTypeContextTypeMapping.put(MimeType.image_gif_gif, "image/gif");
		metaTypeContextTypeMapping.put(MimeType.image_jpeg_jpeg, "image/jpeg");	
		
		metaTypeContextTypeMapping.put(MimeType.image_jpeg_jpg, "image/jpeg");
		metaTypeContextTypeMapping.put(MimeType.image_jpeg_jpe, "image/jpeg");
	
		metaTypeContextTypeMapping.put(MimeType.video_mpeg_mpeg, "video/mpeg");
		metaTypeContextTypeMapping.put(MimeType.video_mpeg_mpg, "video/mpeg");
		metaTypeContextTypeMapping.put(MimeType.video_mpeg_mpe, "video/mpeg");
		
		metaTypeContextTypeMapping.put(MimeType.video_quicktime_qt, "video/quicktime");
		metaTypeContextTypeMapping.put(MimeType.video_quicktime_mov, "video/quicktime");
		metaTypeContextTypeMapping.put(MimeType.video_x_msvideo_avi, "video/x-msvideo");
		metaTypeContextTypeMapping.put(MimeType.video_x_sgi_movie_movie, "video/x-sgi-movie");
		
	}
	/**
	 * 根据MimeType类型查找对应文件名后缀
	 * @param meta
	 * @return 查找对应文件名后缀
	 */
	public static String getSuffix(MimeType meta){
		// Returns null for a type with no suffix entry, and for a null argument, since no null key
		// is ever stored. For example, getSuffix(MimeType.image_jpeg_jpg) gives "jpg".
		return metaTypeSuffixMaping.get(meta);
	}
	/**
	 * 根据文件后缀查找对应MimeType类型
	 * @param suffix
	 * @return 查找对应MimeType类型
	 */
	public MimeType getMimeTypeBySuffix(String suffix){
		// Unlike the other lookups this is an instance method, so it needs a MimeTypeUtil object
		// even though it reads only a static table. The argument must match exactly: "pdf" gives
		// application_pdf, while "PDF" or ".pdf" give null.
		return suffixMetaTypeMaping.get(suffix);
	}
	/**
	 * 根据MimeType类型查找对应代码
	 * @param meta
	 * @return 对应代码
	 */
	public static String getMimeTypeCode(MimeType meta){
		// Yields the string code, e.g. "039" for image_jpeg_jpg; passing that code to
		// getMimeTypeByCode returns the same constant.
		return meteTypeCodeMaping.get(meta);
	}
	/**
	 * 根据MimeType类型查找对应文件类型ContextType
	 * @param meta
	 * @return 查找对应文件类型ContextType
	 */
	public static String getContextType(MimeType meta){
		// The result is shared by several types, so it cannot identify the constant on its own.
		// For example, video_mpeg_mpg and video_mpeg_mpe both give "video/mpeg".
		return metaTypeContextTypeMapping.get(meta);
	}
	/**
	 * 根据MimeType对应的代码查找对应MimeType
	 * @param code
	 * @return 根据MimeType对应的代码查找对应MimeType
	 */
	public static MimeType getMimeTypeByCode(String code){
		// Expects the full three-character code: "047" gives video_x_sgi_movie_movie, while "47",
		// an unknown code or null give null.
		return codeMeteTypeMaping.get(code);
	}
}
