/*
 * Describes where a stored file lives as a base directory, a module, optional subdirectories, a
 * time-bucket folder and a file name, and turns those parts into path strings. The constructor
 * stamps the creation time to whole seconds, and that time picks the dated folder for the DAY,
 * WEEK, MONTH and YEAR types. getPath, getPathDir and getAbstractPathDir build the same leading
 * segments with the same skipping rules, so a change to one should be mirrored in the others. The
 * base directory resolves lazily on each call, and newTempFilePath and clone are the ways to get
 * ready-made instances.
 */
package com.branevan.sdk.comm.store;

import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppAttribute;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

/**
 * 文件路径。
 */
public class XFilePath implements Serializable {
	static final String TEMP = "TEMP";

	static final String DAY = "DAY";

	static final String WEEK = "WEEK";

	static final String MONTH = "MONTH";

	static final String YEAR = "YEAR";

	private static final long serialVersionUID = 1L;

	/**
	 * Trimmed before use; a null or blank module adds no segment.
	 */
	String module;

	/**
	 * Entries are trimmed and appended in array order; null or blank entries are skipped, so {"a",
	 * null, " "} yields just "/a".
	 */
	String[] moduleSubPath;

	/**
	 * Selects the bucket folder; a null value adds no bucket segment to any of the paths.
	 */
	DirType stogeType = DirType.TEMP;

	StoreRegion stogeRegion = StoreRegion.RUNTIME_TEMP;

	String fileName;

	MimeType mimeType;

	/**
	 * Epoch milliseconds that feed the dated folder; set by the constructor to the current second
	 * unless overwritten.
	 */
	long time;

	/**
	 * Transient, so a deserialized instance has a null base and getBaseDir falls back to
	 * configuration.
	 */
	transient String base;

	public XFilePath() {
		// Formatting to seconds and parsing back drops the milliseconds, so 12:00:00.750 is stored
		// as 12:00:00.000; the parse reads text made by the same formatter, and a failure is
		// rethrown unchecked.
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMMddHHmmss");
		String t = myFmt.format(new Date(System.currentTimeMillis()));
		Date date;
		try {
			date = myFmt.parse(t);
			time = date.getTime();
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getBase() {
		return base;
	}

	public void setBase(String base) {
		this.base = base;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String[] getModuleSubPath() {
		return moduleSubPath;
	}

	public void setModuleSubPath(String[] moduleSubPath) {
		this.moduleSubPath = moduleSubPath;
	}

	public DirType getStogeType() {
		return stogeType;
	}

	public void setStogeType(DirType stogeType) {
		this.stogeType = stogeType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public MimeType getMimeType() {
		return mimeType;
	}

	public void setMimeType(MimeType mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * Looks up the base in order: the explicit field, the platform config item, the application
	 * attribute, then a relative default made from the key text plus "XFile".
	 */
	private String getBaseDir() {
		String baseDir = this.base;
		if (baseDir == null) {
			baseDir = PlatformContext.getConfigItem("CFG_TEMP_BASE_DIR");
			if (baseDir == null) {
				AppAttribute attr = PlatformContext.getAppDefination()
						.getAttribute("CFG_TEMP_BASE_DIR");
				if (attr != null) {
					baseDir = attr.getValue();
				}
				if (baseDir == null) {
					baseDir = "CFG_TEMP_BASE_DIR" + File.separator + "XFile";
				}
			}
		}
		return baseDir;
	}

	/**
	 * 获取文件路径.
	 * 
	 * 格式:[基础路径]/模块名称/[模块子路径, ...]/存储方式/文件名称
	 * 
	 * eg:/data/xfile/iuap-base/DIR/group1/subgroup1/DAY/20090220/abcdef
	 * 
	 * @return
	 */
	public String getPath() {
		StringBuffer pathBuf = new StringBuffer();
		Calendar c = GregorianCalendar.getInstance();
		// The Calendar supplies only the week number for the WEEK bucket; the other buckets format
		// the date directly.
		Date date = new Date(this.time);
		c.setTime(date);
		// Resolved on every call, so changing the base or the configuration changes later results.
		pathBuf.append(getBaseDir());
		if (module != null && module.trim().length() > 0) {
			pathBuf.append(File.separator + module.trim());
		}
		if (this.moduleSubPath != null && this.moduleSubPath.length > 0) {
			for (String dir : moduleSubPath) {
				if (dir != null && dir.trim().length() > 0) {
					pathBuf.append(File.separator + dir.trim());
				}
			}
		}
		// With base "/data/xfile", module "docs", sub-path {"a"}, DAY type and a time on
		// 2009-02-20, this yields "/data/xfile/docs/a/DAY/20090220/" followed by the file name.
		if (this.stogeType == DirType.TEMP) {
			pathBuf.append(File.separator + TEMP);
		} else if (this.stogeType == DirType.DAY) {
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMMdd");
			pathBuf.append(File.separator + DAY + File.separator
					+ myFmt.format(date));
		} else if (this.stogeType == DirType.WEEK) {
			// "YYYY" is the week-based year, so it pairs with WEEK_OF_YEAR for days near a year
			// boundary. An early-January day that belongs to the previous year's last week keeps
			// that year's number.
			SimpleDateFormat myFmt = new SimpleDateFormat("YYYY");
			pathBuf.append(File.separator + WEEK + File.separator
					+ myFmt.format(date) + "W" + c.get(Calendar.WEEK_OF_YEAR));
		} else if (this.stogeType == DirType.MONTH) {
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMM");
			pathBuf.append(File.separator + MONTH + File.separator
					+ myFmt.format(date));
		} else if (this.stogeType == DirType.YEAR) {
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyy");
			pathBuf.append(File.separator + YEAR + File.separator
					+ myFmt.format(date));
		}
		// The file name is appended as is, without trimming or skipping.
		pathBuf.append(File.separator + fileName);
		return pathBuf.toString();
	}

	/**
	 * 获取文件路径目录.
	 * 
	 * @return
	 */
	public String getPathDir() {
		// Builds the same string as getPath without the final file-name segment, which gives the
		// directory that holds the file.
		StringBuffer pathBuf = new StringBuffer();
		Calendar c = GregorianCalendar.getInstance();
		Date date = new Date(this.time);
		c.setTime(date);
		pathBuf.append(getBaseDir());
		if (module != null && module.trim().length() > 0) {
			pathBuf.append(File.separator + module.trim());
		}
		if (this.moduleSubPath != null && this.moduleSubPath.length > 0) {
			for (String dir : moduleSubPath) {
				if (dir != null && dir.trim().length() > 0) {
					pathBuf.append(File.separator + dir.trim());
				}
			}
		}
		if (this.stogeType == DirType.TEMP) {
			pathBuf.append(File.separator + TEMP);
		} else if (this.stogeType == DirType.DAY) {
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMMdd");
			pathBuf.append(File.separator + DAY + File.separator
					+ myFmt.format(date));
		} else if (this.stogeType == DirType.WEEK) {
			SimpleDateFormat myFmt = new SimpleDateFormat("YYYY");
			pathBuf.append(File.separator + WEEK + File.separator
					+ myFmt.format(date) + "W" + c.get(Calendar.WEEK_OF_YEAR));
		} else if (this.stogeType == DirType.MONTH) {
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMM");
			pathBuf.append(File.separator + MONTH + File.separator
					+ myFmt.format(date));
		} else if (this.stogeType == DirType.YEAR) {
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyy");
			pathBuf.append(File.separator + YEAR + File.separator
					+ myFmt.format(date));
		}
		return pathBuf.toString();
	}

	/**
	 * 获取文件抽象路径目录.
	 * 
	 * @return
	 */
	public String getAbstractPathDir() {
		// Has no base and no date, so every time bucket of a module shares one result. With only
		// the DAY type set this is just "/DAY".
		StringBuffer pathBuf = new StringBuffer();
		if (module != null && module.trim().length() > 0) {
			pathBuf.append(File.separator + module.trim());
		}
		if (this.moduleSubPath != null && this.moduleSubPath.length > 0) {
			for (String dir : moduleSubPath) {
				if (dir != null && dir.trim().length() > 0) {
					pathBuf.append(File.separator + dir.trim());
				}
			}
		}
		if (this.stogeType == DirType.TEMP) {
			pathBuf.append(File.separator + TEMP);
		} else if (this.stogeType == DirType.DAY) {
			pathBuf.append(File.separator + DAY);
		} else if (this.stogeType == DirType.WEEK) {
			pathBuf.append(File.separator + WEEK);
		} else if (this.stogeType == DirType.MONTH) {
			pathBuf.append(File.separator + MONTH);
		} else if (this.stogeType == DirType.YEAR) {
			pathBuf.append(File.separator + YEAR);
		}
		return pathBuf.toString();
	}

	/**
	 * 创建临时文件路径.
	 * 
	 * @return 生成的路径
	 */
	public static XFilePath newTempFilePath() {
		// The random UUID has its dashes removed to give a 32-character hex name, and the type
		// keeps its TEMP default.
		XFilePath path = new XFilePath();
		path.setFileName(UUID.randomUUID().toString().replaceAll("-", ""));
		return path;
	}

	@Override
	public XFilePath clone() {
		// The constructor stamps the current time, which the copied time then overwrites. The
		// sub-path array is copied into a new array so later edits to either instance stay
		// separate.
		XFilePath path = new XFilePath();
		path.fileName = this.fileName;
		path.module = this.module;
		path.stogeType = this.stogeType;
		path.mimeType = this.mimeType;
		path.base = this.base;
		path.time = this.time;
		if (this.moduleSubPath != null) {
			path.moduleSubPath = new String[this.moduleSubPath.length];
			System.arraycopy(this.moduleSubPath, 0, path.moduleSubPath, 0,
					this.moduleSubPath.length);
		}
		return path;
	}
}
