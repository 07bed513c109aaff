/*
 * Lays out a table as a grid of cells and draws it one row per call, each cell as an outlined
 * rectangle with its text inside. makeTableCell must run first: it stores the grid's positions and
 * sizes in static fields and resets the row counter. drawTableRow then draws row 0, 1 and so on
 * until all rows are drawn. Cells can be merged across columns within a row as that row is drawn.
 */
package rego.printlib.printcontentorganizer.graphic;

import rego.printlib.export.preDefiniation;

public class PrintDrawTable {
	private static class TableCell {
		private int _pos_x;
		private int _pos_y;
		private int _width;
		private int _height;
		private boolean _valid;
		public TableCell(int posx, int posy, int width, int height, boolean valid)
		{
			_pos_x=posx;
			_pos_y=posy;
			_width=width;
			_height=height;
			_valid=valid;
		}
		public int getPosX()
		{
			return _pos_x;
		}
		public int getPosY()
		{
			return _pos_y;
		}
		public int getWidth()
		{
			return _width;
		}
		public int getHeight()
		{
			return _height;
		}
		/**
		 * Adds the neighbour's width to this cell and marks the neighbour invalid; a cell already
		 * marked invalid absorbs nothing. The new width stays in the grid.
		 */
		public void mergerCellWidth(TableCell ttc)
		{
			if(!_valid)
				return;
			_width+=ttc._width;
			ttc._valid=false;
		}
	};
	private static TableCell[][] mTableCell;
	private static int mRow;
	private static int mColumn;
	private static int mLine;
	private static int mCurrenRow;
	public static boolean makeTableCell(int pos_x, int pos_y, int row, int column, int[] hRow, int[] wColumn, int width, int height, int line)
	{
		mCurrenRow=0;
		if(row==0||column==0)
			return false;
		if(hRow == null)
		{
			if(height == 0)
				return false;
			hRow=new int[row];
			for(int i=0; i < row; i++)
			{
				// Integer division: a height of 100 over 3 rows gives 33 each, so the grid is 99
				// high.
				hRow[i]=height/row;
			}
		}
		else
		{
			if(hRow.length != row)
				return false;
		}
		
		if(wColumn == null)
		{
			if(width == 0)
				return false;
			wColumn=new int[column];
			for(int i=0; i < column; i++)
			{
				wColumn[i]=width/column;
			}
		}
		else
		{
			if(wColumn.length != column)
				return false;
		}
		if(line == 0)
			line=1;
		mRow=row;
		mColumn=column;
		mLine=line;
		mTableCell=new TableCell[row][column];
		int next_x = pos_x;
		int next_y = pos_y;
		// Cells are laid left to right from pos_x by column widths, and each row starts again at
		// pos_x one row height further down; widths {50,80} from x 10 put cells at 10 and 60.
		for (int i=0; i < row; i++)
		{
			for (int j=0; j < column; j++)
			{
				mTableCell[i][j] = new TableCell(next_x, next_y, wColumn[j], hRow[i], true);
				next_x = next_x + wColumn[j];
			}
			next_x = pos_x;
			next_y = next_y + hRow[i];
		}
		
		return true;
	}
	
	/**
	 * bValid has one entry per column, but the text, size and alignment arrays have one entry per
	 * drawn cell. A false entry merges that column with the following ones up to and including the
	 * next true one, or to the row's end. For 3 columns, {false,true,true} and {true,false,false}
	 * each draw two cells and use two entries.
	 */
	public static boolean drawTableRow(PrintDrawGraphic pdg, boolean[] bValid, String[] strCell, int[] fontSize, preDefiniation.AlignType[] align, preDefiniation.ValignType[] valign)
	{
		if(bValid.length != mColumn)
			return false;
		// Once every row is drawn, further rows need a new makeTableCell call.
		if(mCurrenRow == mRow)
			return false;
		int iCell=0;
		for(int i=0; i< mColumn; i++)
		{
			if(!bValid[i])
			{
				int k = i;
				for(int j = i+1; j < mColumn; j++)
				{
					// With column widths of 100, {false,true,true} widens cell 0 to 200 and draws
					// it, then draws column 2 on its own.
					mTableCell[mCurrenRow][k].mergerCellWidth(mTableCell[mCurrenRow][j]);
					i = j;
					if(bValid[j])
					{
						break;
					}
				}
				drawCell(pdg, mTableCell[mCurrenRow][k], strCell[iCell], fontSize[iCell], align[iCell], valign[iCell]);
				iCell++;
			}
			else
			{
				drawCell(pdg, mTableCell[mCurrenRow][i], strCell[iCell], fontSize[iCell], align[iCell], valign[iCell]);
				iCell++;
			}
		}
		mCurrenRow++;
		return true;
	}

	private static boolean drawCell(PrintDrawGraphic pdg, TableCell tc, String str, int fontSize, preDefiniation.AlignType align, preDefiniation.ValignType valign)
	{
		int x1=tc.getPosX();
		int y1=tc.getPosY();
		int x2=x1+tc.getWidth();
		int y2=y1+tc.getHeight();
		
		// Sets stroke mode and line width on the shared Paint for every cell, since other drawing
		// may have changed them.
		PrintDrawShape.SetFillMode(false);
		PrintDrawShape.SetLineWidth(mLine);
		PrintDrawShape.DrawARectangle(pdg, x1, y1, x2, y2);
		PrintDrawFont.DrawText(pdg, pdg.GetPosX(x1), pdg.GetPosY(y1), pdg.GetPosX(x2), pdg.GetPosY(y2), str, fontSize, align, valign);
		return false;
	}
}
