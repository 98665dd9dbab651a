/*
 * Apache POI helpers for building log-export spreadsheets. They add plain, red-error and
 * hyperlinked cells, header rows and cell comments, and truncate oversized text. A linked cell
 * holds a short value and points, through an in-document hyperlink, to a column-A cell elsewhere
 * that holds the full text. The full text is also attached as a cell comment.
 */
package com.wellato.console.utilities;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Component;

@Component
public class ExportLogsUtil {
	/**
	 * 32767 is Excel's maximum number of characters in one cell.
	 */
	private static final int EXCEL_CELL_LIMIT = 32767;
	private static final int EXCEL_CONTENT_MINUS = 5;

	/**
	 * Attaches commentText to the cell through the sheet's drawing layer, using a default client
	 * anchor.
	 */
	public void addCellComment(Cell cellId, String commentText) {
		Sheet sheet = cellId.getSheet();
		Workbook book = sheet.getWorkbook();
		Drawing<?> drawing = sheet.createDrawingPatriarch();
		CreationHelper factory = book.getCreationHelper();
		ClientAnchor anchor = factory.createClientAnchor();
		Comment comment = drawing.createCellComment(anchor);
		RichTextString richText = factory.createRichTextString(commentText);
		comment.setString(richText);
		cellId.setCellComment(comment);
	}

	/**
	 * Writes linkedCellValue into column A of a newly created row rowNum on xssfSheet. It writes
	 * cellValue at cellNum in dataRow and hyperlinks it to that new row. It styles the cell blue
	 * and underlined and attaches linkedCellValue as its comment. A new style and font are created
	 * on every call.
	 */
	public Cell getLinkedCell(XSSFWorkbook workbook, XSSFSheet xssfSheet, String sheetName, Row dataRow, int cellNum,
			int rowNum, String cellValue, String linkedCellValue) {
		CreationHelper createHelper = workbook.getCreationHelper();
		XSSFCellStyle hlink_style = workbook.createCellStyle();
		XSSFFont hlink_font = workbook.createFont();
		hlink_font.setUnderline((byte) Font.U_SINGLE);
		hlink_font.setColor(HSSFColor.HSSFColorPredefined.BLUE.getIndex());
		hlink_style.setFont(hlink_font);
		Row createdChildRow = xssfSheet.createRow(rowNum);
		Cell createdChildCell = createdChildRow.createCell(0);
		createdChildCell.setCellValue(linkedCellValue);
		Cell cell = dataRow.createCell(cellNum);
		cell.setCellValue(cellValue);
		Hyperlink link = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
		link.setAddress(getRowAddress(sheetName, rowNum));
		cell.setHyperlink(link);
		cell.setCellStyle(hlink_style);
		addCellComment(cell, linkedCellValue);
		return cell;
	}

	/**
	 * rowNum is zero-based, so sheet "Logs" with rowNum 4 gives "'Logs'!A5". The quotes allow
	 * sheet names with spaces.
	 */
	public String getRowAddress(String sheetName, int rowNum) {
		return new StringBuffer().append("'").append(sheetName).append("'")
				.append("!").append("A").append(rowNum + 1).toString();
	}

	public void addCell(Row dataRow, int cellNum, String cellValue) {
		Cell cell = dataRow.createCell(cellNum);
		cell.setCellValue(cellValue);
	}

	/**
	 * Creates a fresh style with a red font for each cell written.
	 */
	public void addCellWithErrorStyle(Workbook workbook, Row dataRow, int cellNum, String cellValue) {
		CellStyle style = workbook.createCellStyle();
		org.apache.poi.ss.usermodel.Font font = workbook.createFont();
		font.setColor(HSSFColor.HSSFColorPredefined.RED.getIndex());
		style.setFont(font);
		Cell cell = dataRow.createCell(cellNum);
		cell.setCellValue(cellValue);
		cell.setCellStyle(style);
	}

	/**
	 * Places the headers left to right in row rowNum from column cellNum on. With cellNum 2 and
	 * three headers, they fill columns 2, 3 and 4.
	 */
	public void addRowHeaders(final String[] headersList, final XSSFSheet sheet, final int rowNum, final int cellNum) {
		int i = 0;
		int j = cellNum;
		final Row header = sheet.createRow(rowNum);
		while (i < headersList.length) {
			header.createCell(j).setCellValue(headersList[i]);
			i++;
			j++;
		}
	}

	/**
	 * Text over the limit is cut to 32762 characters, five below the limit. Shorter text is
	 * returned unchanged, and null content throws.
	 */
	public String truncateExcelCellData(String content) {
		if (content.length() > EXCEL_CELL_LIMIT) {
			content = content.substring(0, EXCEL_CELL_LIMIT - EXCEL_CONTENT_MINUS);
		}
		return content;
	}
}
