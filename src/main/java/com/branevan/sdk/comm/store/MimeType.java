/*
 * Lists the file kinds the store module recognises; each constant's name joins a media type with a
 * file suffix. MimeTypeUtil gives every constant a three-digit code, a suffix and a content-type
 * string through its static tables.
 */
package com.branevan.sdk.comm.store;

import java.io.Serializable;

/**
 * 全部MimeType列表
 */
public enum MimeType implements Serializable{
	     /**
	      * A constant added here also needs entries in all three forward tables of MimeTypeUtil. A
	      * constant left out makes getSuffix, getMimeTypeCode and getContextType return null for
	      * it.
	      */
	     application_msexcel_xls,//".xls"

	     application_msexcel_xla,//".xla"
	     application_mspowerpoint_ppt,//".ppt"
	     application_mspowerpoint_ppz,//".ppz"
	     application_mspowerpoint_pps,//".pps"
	     application_mspowerpoint_pot,//".pot"
	     application_msword_doc,//".doc"
	     application_msword_dot,//".dot"
	     /**
	      * This constant, like application_x_gtar, has no suffix in its name, so its suffix "pdf"
	      * comes only from the MimeTypeUtil table.
	      */
	     application_pdf,//".pdf"
	     application_rtf_rtf,//".rtf"
	     application_zip_zip,//".zip"
	     application_x_shockwave_flash_swf,//".swf"
	     application_x_shockwave_flash_cab,//".cab"
	     application_acad_dwg,//".dwg"
	     application_astound_asd,//".asd"
	     application_astound_asn,//".asn"
	     application_dsptype_tsp,//".tsp"
	     application_futuresplash_spl,//".spl"
	     application_gzip_gz,//".gz"
	     application_mshelp_hlp,//".hlp"
	     application_mshelp_chm,//".chm"
	     application_octet_stream_bin,//".bin"
	     application_octet_stream_exe,//".exe"
	     application_octet_stream_com,//".com"
	     application_octet_stream_dll,//".dll"
	     application_octet_stream_class,//".class"
	     application_x_compress_z,//".z"
	     application_x_gtar,//".gtar"
	     application_x_javascript_js,//".js"
	     application_x_sh_sh,//".sh"
	     application_x_shar_shar,//".shar"
	     application_x_tar_tar,//".tar"
	     application_x_ustar_ustar,//".ustar"
	     audio_basic_au,//".au"
	     audio_basic_snd,//".snd"
	     audio_x_wav_wav,//".wav"
	     image_gif_gif,//".gif"
	     image_jpeg_jpeg,//".jpeg"	
	     image_jpeg_jpg,//".jpg"
	     image_jpeg_jpe,//".jpe" 	
	     video_mpeg_mpeg,//".mpeg"
	     video_mpeg_mpg,//".mpg"
	     video_mpeg_mpe,//".mpe"
	     video_quicktime_qt,//".qt"
	     video_quicktime_mov,//".mov"
	     video_x_msvideo_avi,//".avi"
	     video_x_sgi_movie_movie//".movie"
	    
}
