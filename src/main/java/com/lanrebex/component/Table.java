/*
 * Lays the cells of a table element out in a grid, copying each spanning cell into every slot its
 * colspan and rowspan cover, then answers lookups by index or by a header cell matched with a
 * case-insensitive regex. The constructor fills grid once, row by row, through placeCell; rows may
 * differ in length and hold null gaps. Header lookups go through findHeader, which returns the
 * first matching slot as column then row. A missing header or empty slot raises NotFound, while an
 * out-of-range row index throws from the array access.
 */
package com.lanrebex.component;

import com.lanrebex.Element;
import com.lanrebex.Elements;
import com.lanrebex.NotFound;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class Table implements Iterable<Element> {

	private Element tableElement;

	/**
	 * One list per tr, indexed by row then column; a spanning cell sits in every slot it covers,
	 * and null marks a slot padded but not yet filled.
	 */
	private List<Element> grid[] = null;

	public Table(Element tableElement) throws NotFound {

		if (!tableElement.getName().equalsIgnoreCase("table")) {
			throw new NotFound("Table.Table; tableElement is not a table; tableElement: " + tableElement);
		}

		this.tableElement = tableElement;

		List<Element> rows = tableElement.findEach("tr").toList();
		int numRows = rows.size();

		grid = new List[numRows];

		// Every row list must exist before any cell is placed, because a rowspan in row i writes
		// into the lists of later rows.
		for (int i = 0; i < numRows; i++) {

			List<Element> row = new ArrayList<Element>();
			grid[i] = row;
		}

		for (int i = 0; i < numRows; i++) {

			Element rowElement = rows.get(i);
			List<Element> cells = rowElement.getEach("td|th").toList();

			for (int i2 = 0; i2 < cells.size(); i2++) {

				Element cellElement = cells.get(i2);

				int colspan = 1;
				int rowspan = 1;

				String colspanString = cellElement.getAtString("colspan");
				String rowspanString = cellElement.getAtString("rowspan");

				// An empty attribute string skips parsing, and a non-numeric value keeps the
				// default of 1 because the exception is ignored. A parsed 0 or negative span adds
				// no extra columns or rows.
				if (!colspanString.equals("")) {
					try { colspan = Integer.parseInt(colspanString);} catch (Exception e) {}				
				}

				if (!rowspanString.equals("")) {				
					try { rowspan = Integer.parseInt(rowspanString); } catch (Exception e) {}				
				}

				// as in the HTML specification, colspan values greater than 1000 are treated as 1000
				colspan = Math.min(colspan, 1000);

				// a cell cannot span past the last row of the table
				rowspan = Math.min(rowspan, numRows - i);

				placeCell(i, cellElement, colspan, rowspan);
			}
		}
	}

	/**
	 * Example: row 0 holds A then B with rowspan 2, row 1 holds C then D. Placing B pads row 1 to
	 * [null] and appends B, giving [null, B]; C then fills the null slot and D is appended, so row
	 * 1 becomes [C, B, D].
	 */
	private void placeCell(int i, Element cellElement, int colspan, int rowspan) {

		List<Element> row = grid[i];

		int j = -1;
		boolean positioned = false;

		// Null slots arise only from the rowspan padding below, so the leftmost gap left by an
		// earlier row is taken before appending.
		for (int i2 = 0; i2 < row.size(); i2++) {

			if (row.get(i2) == null) {

				row.set(i2, cellElement);
				positioned = true;
				j = i2;

				break;
			}
		}

		if (!positioned) {

			row.add(cellElement);
			j = row.lastIndexOf(cellElement);
		}

		// Extends the cell rightwards. A slot already held by a spanning cell from an earlier row
		// is left alone, not shifted, so the cell covers fewer slots there.
		for (int i2 = 1; i2 <= colspan - 1; i2++) {

			int colIndex;

			if ((colIndex = j + i2) > row.size() - 1) {
				row.add(cellElement);
			}
			else if (row.get(colIndex) == null) {
				row.set(colIndex, cellElement);
			}
		}

		for (int i2 = 1; i2 <= rowspan - 1; i2++) {

			int index;

			if ((index = i + i2) < grid.length) {

				List<Element> spannedRow = grid[index];

				// pad the spanned row with empty slots up to the cell's column
				while (spannedRow.size() < j) {
					spannedRow.add(null);
				}

				// When the padded row ends exactly at column j, the cell's whole width is
				// appended; otherwise slots from j onward are filled only where null.
				if (spannedRow.size() == j) {

					for (int c = 0; c < colspan; c++) {
						spannedRow.add(cellElement);
					}
				}
				else {

					for (int c = 0; c < colspan; c++) {

						try {
							if (spannedRow.get(j + c) == null) {
								spannedRow.set(j + c, cellElement);
							}
						}
						catch (IndexOutOfBoundsException e) {
							// Reached once the row is shorter than j + c; since c rises by one
							// each pass and each miss appends one copy, it lands at index j + c.
							spannedRow.add(cellElement);
						}
					}
				}
			}
		}
	}

	public Element getElement() {
		return tableElement;
	}

	/**
	 * Scans top to bottom and left to right, returning {column, row} of the first slot whose whole
	 * inner text matches, or null. A spanning cell is found at its top-left slot, the first one
	 * scanned.
	 */
	private int[] findHeader(Pattern pattern) {

		for (int i = 0; i < grid.length; i++) {

			List<Element> row = grid[i];

			for (int i2 = 0; i2 < row.size(); i2++) {

				Element element = row.get(i2);

				if (element != null && pattern.matcher(element.innerText()).matches()) {

					int[] intArray = new int[2];

					intArray[0] = i2;
					intArray[1] = i;

					return intArray;
				}
			}
		}

		return null;
	}

	/**
	 * Rows shorter than colIndex are skipped, and a cell spanning rows is added once per row it
	 * covers. A negative colIndex passes the size test and makes row.get throw.
	 */
	public Elements getCol(int colIndex) {

		Elements cells = new Elements();

		for (List<Element> row : grid) {

			Element cell;

			if (colIndex < row.size() && (cell = row.get(colIndex)) != null) {
				cells.addChild(cell);
			}
		}

		return cells;
	}

	/**
	 * The caller's text is a regular expression made case-insensitive by the "(?i)" prefix; an
	 * invalid one throws from Pattern.compile. The header cell itself is part of the result.
	 */
	public Elements getCol(String headerRegex) throws NotFound {

		int indices[];

		if ((indices = findHeader(Pattern.compile("(?i)" + headerRegex))) != null) {

			int i = indices[0];
			Elements cells = new Elements();

			for (List<Element> row : grid) {

				Element cell;

				if (i < row.size() && (cell = row.get(i)) != null) {
					cells.addChild(cell);
				}
			}

			return cells;
		}
		else {
			throw new NotFound("Table.getCol; no header matches headerRegex; headerRegex: " + headerRegex);
		}
	}

	/**
	 * Returns the cells above the first cell matching headerRegex, in the same column.
	 */
	public Elements getColAbove(String headerRegex) throws NotFound {

		int indices[];

		if ((indices = findHeader(Pattern.compile("(?i)" + headerRegex))) != null) {

			int i = indices[0], r = indices[1];
			Elements cells = new Elements();

			for (int r2 = 0; r2 < r; r2++) {

				List<Element> row = grid[r2];
				Element cell;

				if (i < row.size() && (cell = row.get(i)) != null) {
					cells.addChild(cell);
				}
			}

			return cells;
		}
		else {
			throw new NotFound("Table.getColAbove; no header matches headerRegex; headerRegex: " + headerRegex);
		}
	}

	/**
	 * Returns the cells below the first cell matching headerRegex, in the same column.
	 */
	public Elements getColBelow(String headerRegex) throws NotFound {

		int indices[];

		if ((indices = findHeader(Pattern.compile("(?i)" + headerRegex))) != null) {

			int i = indices[0], r = indices[1];
			Elements cells = new Elements();

			// A header spanning several rows can appear again in the rows below and is then
			// included.
			for (int r2 = r + 1; r2 < grid.length; r2++) {

				List<Element> row = grid[r2];
				Element cell;

				if (i < row.size() && (cell = row.get(i)) != null) {
					cells.addChild(cell);
				}
			}

			return cells;
		}
		else {
			throw new NotFound("Table.getColBelow; no header matches headerRegex; headerRegex: " + headerRegex);
		}
	}

	public Elements getRow(int rowIndex) {

		Elements cells = new Elements();

		// An out-of-range rowIndex throws from the array access. A cell with colspan 3 is added
		// once per slot, three times.
		for (Element cell: grid[rowIndex]) {
			if (cell != null) {
				cells.addChild(cell);
			}
		}

		return cells;
	}

	public Elements getRow(String headerRegex) throws NotFound {

		int indices[];

		if ((indices = findHeader(Pattern.compile("(?i)" + headerRegex))) != null) {

			int r = indices[1];
			Elements cells = new Elements();

			for (Element cell: grid[r]) {
				if (cell != null) {
					cells.addChild(cell);
				}
			}

			return cells;
		}
		else {
			throw new NotFound("Table.getRow; no header matches headerRegex; headerRegex: " + headerRegex);
		}
	}

	/**
	 * Returns the cells left of the first cell matching headerRegex, in the same row.
	 */
	public Elements getRowLeftOf(String headerRegex) throws NotFound {

		int indices[];

		if ((indices = findHeader(Pattern.compile("(?i)" + headerRegex))) != null) {

			int i = indices[0], r = indices[1];
			Elements cells = new Elements();

			List<Element> row = grid[r];

			for (int c = 0; c < i; c++) {

				Element cell;

				if ((cell = row.get(c)) != null) {
					cells.addChild(cell);
				}
			}

			return cells;
		}
		else {
			throw new NotFound("Table.getRowLeftOf; no header matches headerRegex; headerRegex: " + headerRegex);
		}
	}

	/**
	 * Returns the cells right of the first cell matching headerRegex, in the same row.
	 */
	public Elements getRowRightOf(String headerRegex) throws NotFound {

		int indices[];

		if ((indices = findHeader(Pattern.compile("(?i)" + headerRegex))) != null) {

			int i = indices[0], r = indices[1];
			Elements cells = new Elements();

			List<Element> row = grid[r];

			// A header with colspan above 1 can have copies to its right, which are then included.
			for (int c = i + 1; c < row.size(); c++) {

				Element cell;

				if ((cell = row.get(c)) != null) {
					cells.addChild(cell);
				}
			}

			return cells;
		}
		else {
			throw new NotFound("Table.getRowRightOf; no header matches headerRegex; headerRegex: " + headerRegex);
		}
	}

	/**
	 * Returns the cell in the column of the cell matching colHeaderRegex and the row of the cell matching rowHeaderRegex.
	 */
	public Element getCell(String colHeaderRegex, String rowHeaderRegex) throws NotFound {

		int columnIndexes[];
		int rowIndexes[];

		// Both headers are looked up before either is checked, so a missing column header is
		// reported first even when the row header is missing too.
		columnIndexes = findHeader(Pattern.compile("(?i)" + colHeaderRegex));
		rowIndexes = findHeader(Pattern.compile("(?i)" + rowHeaderRegex));

		if (columnIndexes != null) {

			if (rowIndexes != null) {

				int i = columnIndexes[0], r = rowIndexes[1];
				List<Element> row;

				if ((row = grid[r]).size() > i && row.get(i) != null) {
					return row.get(i);
				}
				else {
					throw new NotFound("Table.getCell(String, String); no element at position; colIndex/rowIndex: " + i + "/" + r);
				}
			}
			else {
				throw new NotFound("Table.getCell(String, String); no header matches rowHeaderRegex; rowHeaderRegex: " + rowHeaderRegex);
			}			
		}
		else {
			throw new NotFound("Table.getCell(String, String); no header matches colHeaderRegex; colHeaderRegex: " + colHeaderRegex);
		}
	}

	public Element getCell(String colHeaderRegex, int rowIndex) throws NotFound {

		int indices[];

		if ((indices = findHeader(Pattern.compile("(?i)" + colHeaderRegex))) != null) {

			int i = indices[0];
			List<Element> row;

			if ((row = grid[rowIndex]).size() > i && row.get(i) != null) {
				return row.get(i);
			}
			else {
				throw new NotFound("Table.getCell(String, int); no element at position; colIndex/rowIndex: " + i + "/" + rowIndex);
			}
		}
		else {
			throw new NotFound("Table.getCell(String, int); no header matches colHeaderRegex; colHeaderRegex: " + colHeaderRegex);
		}
	}

	public Element getCell(int colIndex, String rowHeaderRegex) throws NotFound {

		int indices[];

		if ((indices = findHeader(Pattern.compile("(?i)" + rowHeaderRegex))) != null) {

			int r = indices[1];
			List<Element> row;

			if ((row = grid[r]).size() > colIndex && row.get(colIndex) != null) {
				return row.get(colIndex);
			}
			else {
				throw new NotFound("Table.getCell(int, String); no element at position; colIndex/rowIndex: " + colIndex + "/" + r);
			}
		}
		else {
			throw new NotFound("Table.getCell(int, String); no header matches rowHeaderRegex; rowHeaderRegex: " + rowHeaderRegex);
		}
	}

	/**
	 * A column past the row's end or a null slot gives NotFound, while an out-of-range rowIndex
	 * throws from the array access.
	 */
	public Element getCell(int colIndex, int rowIndex) throws NotFound {

		List<Element> row;

		if ((row = grid[rowIndex]).size() > colIndex && row.get(colIndex) != null) {
			return row.get(colIndex);
		}
		else {
			throw new NotFound("Table.getCell(int, int); no element at position; colIndex/rowIndex: " + colIndex + "/" + rowIndex);
		}
	}

	/**
	 * Returns an Iterator&lt;Element&gt; for the &lt;tr&gt; children in this Table.
	 */
	@Override
	public Iterator<Element> iterator() {
		// Iterates the elements getEach returns from the table element, not the grid, so spans are
		// not expanded.
		return getElement().getEach("<tr>").iterator();
	}
}
