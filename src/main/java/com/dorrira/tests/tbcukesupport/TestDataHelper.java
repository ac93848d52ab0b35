/*
 * Serves Cucumber test data from the first sheet of the classpath workbook cucumber_constants.xls,
 * reading values from the column whose header matches the current test environment from
 * ConfigHelper. On the first get call, loadKeys reads every usable row into a key-to-value map
 * that all later calls only look up. Values beginning with REF: are expanded from a
 * per-environment sheet into one entry per column, named key.subkey. Placeholder tokens are
 * replaced with a number and timestamps fixed when the class loads, so every value in one run
 * shares them.
 */
package com.dorrira.tests.tbcukesupport;

import cucumber.api.PendingException;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class TestDataHelper {

		private static final String KEY_COLUMN_HEADER = "Key";
		private static final String REF_COLUMN_HEADER = "Reference";
		private static final String REFERENCE_PREFIX = "REF:";
		private static final String SKIP_TEST = "SKIP_TEST";
		/**
		 * MAX_KEY_COLUMN limits how many cells of each row findHeaderRow inspects, and
		 * MAX_CONSECUTIVE_SPACES ends a row or column scan after that many unusable entries in a
		 * row.
		 */
		private static final int MAX_KEY_COLUMN = 10;
		private static final int MAX_CONSECUTIVE_SPACES = 20;
		private static final String NUMBER = "{NUMBER}";
		private static final String TS_NUMBER = "{TS_NUMBER}";
		private static final String TS_STRING = "{TS_STRING}";

		/**
		 * Assigned only after the whole sheet has been read, so a failed load leaves it null and
		 * the next get tries again.
		 */
		private static HashMap<String, String> keyMap;

		/**
		 * Computed once when the class loads, so each placeholder expands to the same text in
		 * every value of a run.
		 */
		private static String number = "" + System.currentTimeMillis();
		private static String tsNumber = new SimpleDateFormat(
				"yyyyMMddHHmmss").format(new Date());
		/**
		 * Holds the same digits as tsNumber, each mapped to a letter from A to J; for example, the
		 * digits 0193 become ABJD.
		 */
		private static String tsString = tsNumber
				.replace('0', 'A').replace('1', 'B')
				.replace('2', 'C').replace('3', 'D')
				.replace('4', 'E').replace('5', 'F')
				.replace('6', 'G').replace('7', 'H')
				.replace('8', 'I').replace('9', 'J');

		public static String data(final String key) throws Exception {
			return get(key);
		}

		/**
		 * A missing key and a value of SKIP_TEST in any case both raise PendingException, so the
		 * Cucumber step is reported as pending instead of failed. Load errors are wrapped in a
		 * plain Exception that names the key.
		 */
		public static String get(final String key) throws Exception {
			String value = null;

			try {
				loadKeys();
				value = keyMap.get(key);
			} catch (final Exception e) {
				throw new Exception("Unable to find a value for key <" + key
				   + ">", e);
			}

			if (value == null) {
				throw new PendingException("Value is null for key <" + key + ">");
			}

			if (value.equalsIgnoreCase(SKIP_TEST)) {
				throw new PendingException("Skipping test due to value for key <" + key + ">");
			}

			return value;
		}

		/**
		 * Synchronized so that concurrent first calls read the workbook only once; after a
		 * successful load, the null check returns at once.
		 */
		private static synchronized void loadKeys() throws Exception {
			if (keyMap != null) {
				return;
			}

			final HashMap<String, String> keys = new HashMap<String, String>(1000);

			// Try-with-resources closes both the stream and the workbook. Any failure, including a
			// missing environment column, is rethrown with the file name.
			try (final InputStream excelFile = Thread.currentThread()
					.getContextClassLoader().getResourceAsStream("cucumber_constants.xls");
					final Workbook workbook = new HSSFWorkbook(excelFile)) {
				final Sheet sheet = workbook.getSheetAt(0);
				final int keyColumn = getKeyColumn(sheet);
				final int environmentColumn = getEnvironmentColumn(sheet);

				if (environmentColumn <= -1) {
					throw new Exception("Unable to find a column for environment <"
					   + ConfigHelper.getTestEnvironment() + ">");
				}

				addAllKeysToKeyMap(keys, workbook, sheet, keyColumn,
						environmentColumn);

				// The map is published only after all rows have been added, so callers never see a
				// partial map.
				keyMap = keys;

			} catch (final Exception e) {
				throw new Exception(
						"Unable to find, open or read cucumber_constants.xls", e);
			}
		}

		private static int getKeyColumn(final Sheet sheet) {
			final Row header = findHeaderRow(sheet, KEY_COLUMN_HEADER);
			return findColumnWithText(header, KEY_COLUMN_HEADER);
		}

		private static int getEnvironmentColumn(final Sheet sheet) {
			// Finds the header row by its Key cell, then looks in that same row for the
			// environment name, ignoring case.
			final Row header = findHeaderRow(sheet, KEY_COLUMN_HEADER);
			return findColumnWithText(header, ConfigHelper.getTestEnvironment());
		}

		private static void addAllKeysToKeyMap(
				final HashMap<String, String> keyMap, final Workbook workbook,
				final Sheet sheet, final int keyColumn, final int environmentColumn) {
			final Iterator<Row> rowIterator = sheet.iterator();
			int consecutiveSpaces = 0;

			// Stops after 20 rows in a row add nothing (a missing cell, an empty key or the header
			// row itself); any row that stores an entry resets the count.
			while (rowIterator.hasNext() && consecutiveSpaces < MAX_CONSECUTIVE_SPACES) {
				if (addRowKeysToKeyMap(rowIterator.next(), keyMap, workbook,
						sheet, keyColumn, environmentColumn)) {
					consecutiveSpaces = 0;
				} else {
					consecutiveSpaces++;
				}
			}
		}

		/**
		 * Returns true whenever the row has a usable key, whether it stores a plain value or
		 * expands a reference.
		 */
		private static boolean addRowKeysToKeyMap(final Row row,
				final HashMap<String, String> keyMap, final Workbook workbook,
				final Sheet sheet, final int keyColumn, final int environmentColumn) {
			if (row.getCell(keyColumn) == null
					|| row.getCell(environmentColumn) == null) {
				return false;
			}

			final String key = row.getCell(keyColumn).getStringCellValue()
					.trim();

			// Forcing the cell to string type lets numeric cells be read as text, because
			// getStringCellValue throws on numeric cells.
			row.getCell(environmentColumn).setCellType(Cell.CELL_TYPE_STRING);
			final String value = row.getCell(environmentColumn)
					.getStringCellValue().trim();

			// The header row is rejected here by its Key text, so it never becomes an entry.
			if (key == null || key.length() <= 0
					|| key.equalsIgnoreCase(KEY_COLUMN_HEADER)) {
				return false;
			}

			if (valueIsReference(value)) {
				loadAllReferencedKeys(keyMap, key, value, workbook);
			} else {
				keyMap.put(key, parseSubstitutions(value));
			}

			return true;
		}

		/**
		 * Example: key Login with value REF:Users admin in environment QA reads sheet Users_QA and
		 * finds its Reference header row. It takes the row whose Reference cell is admin and
		 * stores each other column as Login.<header>, such as Login.Username.
		 */
		private static void loadAllReferencedKeys(
				final HashMap<String, String> keyMap, final String key,
				final String value, final Workbook workbook) {
			final String[] reference = getReferenceFromValue(value);
			final Sheet sheet = workbook.getSheet(reference[0] + "_" + ConfigHelper.getTestEnvironment());
			final Row header = findHeaderRow(sheet, REF_COLUMN_HEADER);
			final int refKeyColumn = findColumnWithText(header, REF_COLUMN_HEADER);
			final Row referenced = findRowWithTextAtColumn(sheet, refKeyColumn, reference[1]);
			addAllSubkeysPerColumn(keyMap, header, referenced, key);
		}

		private static void addAllSubkeysPerColumn(
				final HashMap<String, String> keyMap, final Row header,
				final Row referenced, final String key) {
			int index;
			int consecutiveSpaces = 0;

			// Scans columns from 0 and stops after 20 columns in a row that have a missing cell or
			// an empty or Reference header, so the Reference column never becomes a subkey.
			for (index = 0; consecutiveSpaces < MAX_CONSECUTIVE_SPACES; index++) {
				if (header.getCell(index) == null || referenced.getCell(index) == null) {
					consecutiveSpaces++;
					continue;
				}

				final String subkey = header.getCell(index).getStringCellValue().trim();
				referenced.getCell(index).setCellType(Cell.CELL_TYPE_STRING);
				final String value = referenced.getCell(index).getStringCellValue().trim();

				if (subkey == null || subkey.length() <= 0 || subkey.equalsIgnoreCase(REF_COLUMN_HEADER)) {
					consecutiveSpaces++;
				} else {
					consecutiveSpaces = 0;
					keyMap.put(key + "." + subkey, parseSubstitutions(value));
				}
			}
		}

		private static String parseSubstitutions(final String value) {
			return value.replace(TS_NUMBER, tsNumber).replace(NUMBER, number).replace(TS_STRING, tsString);
		}

		private static boolean valueIsReference(final String value) {
			return value.startsWith(REFERENCE_PREFIX);
		}

		/**
		 * Removes every REF: and splits the rest on whitespace; index 0 is the sheet-name prefix
		 * and index 1 is the Reference value to match.
		 */
		private static String[] getReferenceFromValue(final String value) {
			return value.replace(REFERENCE_PREFIX, "").split("\\s+");
		}

		/**
		 * Returns the index of the first cell whose trimmed text equals the target, ignoring case,
		 * or -1 when no cell matches.
		 */
		private static int findColumnWithText(final Row header,
				final String text) {
			final Iterator<Cell> cellIterator = header.cellIterator();

			while (cellIterator.hasNext()) {
				final Cell cell = cellIterator.next();
				if (cell.getStringCellValue().trim().equalsIgnoreCase(text)) {
					return cell.getColumnIndex();
				}
			}

			return -1;
		}

		/**
		 * Returns the first row whose first 10 defined cells include the target text, or null when
		 * no row has it.
		 */
		private static Row findHeaderRow(final Sheet sheet, final String targetColumnHeader) {
			final Iterator<Row> rowIterator = sheet.iterator();

			while (rowIterator.hasNext()) {
				final Row row = rowIterator.next();
				final Iterator<Cell> cellIterator = row.cellIterator();
				int index = 0;
				while (cellIterator.hasNext() && index < MAX_KEY_COLUMN) {
					final Cell cell = cellIterator.next();
					if (cell.getStringCellValue().trim().equalsIgnoreCase(targetColumnHeader)) {
						return row;
					}
					index++;
				}
			}

			return null;
		}

		/**
		 * Reads each row's cell in the given column as text. Rows lacking that cell count toward
		 * the 20-row stop, and null is returned when nothing matches.
		 */
		private static Row findRowWithTextAtColumn(final Sheet sheet, final int column, final String text) {
			final Iterator<Row> rowIterator = sheet.iterator();
			int consecutiveSpaces = 0;

			while (rowIterator.hasNext() && consecutiveSpaces < MAX_CONSECUTIVE_SPACES) {
				Row row = rowIterator.next();

				if (row.getCell(column) != null) {
					row.getCell(column).setCellType(Cell.CELL_TYPE_STRING);
					final String key = row.getCell(column).getStringCellValue().trim();

					if (key == null) {
						consecutiveSpaces++;
					} else {
						if (key.equalsIgnoreCase(text)) {
							return row;
						}
					}
				} else {
					consecutiveSpaces++;
				}
			}

			return null;
		}
}
