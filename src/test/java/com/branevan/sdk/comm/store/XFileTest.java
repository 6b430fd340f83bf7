/*
 * Checks the directory layout XFile derives from an XFilePath: module orders, sub-path segment a,
 * then a folder chosen by DirType and time. The path helper sets a time only when it is given one;
 * otherwise XFile uses the current day, which the first test compares against. The expected
 * strings are relative, so they depend on the temp base in cfg.properties being target/temp-base.
 */
package com.branevan.sdk.comm.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * XFile lays its file out under CFG_TEMP_BASE_DIR (test cfg.properties) by module, sub-directory
 * and period, and creates the directory it reports.
 */
public class XFileTest {

	private static XFilePath path(DirType type, String time) throws Exception {
		XFilePath p = new XFilePath();
		p.setModule("orders");
		// The expected paths show that the padded segment is trimmed to a and that the null and
		// empty segments add no folder.
		p.setModuleSubPath(new String[] { " a ", null, "" });
		p.setStogeType(type);
		p.setFileName("f.txt");
		if (time != null) {
			p.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(time).getTime());
		}
		return p;
	}

	@Test
	public void fileSitsInTheDirectoryItCreates() throws Exception {
		// No time is set, so the DAY folder is today's date in yyyyMMdd form.
		XFile f = new XFile(path(DirType.DAY, null));
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(new File("target/temp-base/orders/a/DAY/" + day + "/f.txt").getAbsolutePath(), f.getAbsolutePath());
		assertTrue(f.getParentFile().isDirectory());
		// Passes whether the file is created now or already exists from an earlier run.
		assertTrue(f.createNewFile() || f.exists());
		assertEquals(f.getPath(), f.toString());
	}

	@Test
	public void periodsNameTheirFolders() throws Exception {
		String base = "target/temp-base/orders/a/";
		assertEquals(base + "TEMP/f.txt", path(DirType.TEMP, "2024-03-05").getPath());
		// For the same parsed day, MONTH uses a yyyyMM folder and YEAR a yyyy folder, TEMP uses a
		// fixed folder, and NULL adds none.
		assertEquals(base + "MONTH/202403/f.txt", path(DirType.MONTH, "2024-03-05").getPath());
		assertEquals(base + "YEAR/2024/f.txt", path(DirType.YEAR, "2024-03-05").getPath());
		assertEquals(base + "f.txt", path(DirType.NULL, "2024-03-05").getPath());
		// Only the WEEK prefix is compared, because the format of the week folder name is not
		// asserted.
		assertEquals(base + "WEEK", path(DirType.WEEK, "2024-03-05").getPathDir().substring(0, base.length() + 4));
		// the last days of December that fall in week 1 belong to the next year's week 1
		String lastWeek = path(DirType.WEEK, "2024-12-30").getPathDir();
		String firstWeek = path(DirType.WEEK, "2024-01-03").getPathDir();
		// A day late in December and a day early in January of the same calendar year must land in
		// different week folders. A folder built from the calendar year plus the week number would
		// give both the same name.
		assertTrue(lastWeek + " " + firstWeek, !lastWeek.equals(firstWeek));
	}
}
