/*
 * Lays out the target grid of cells, one per puzzle part, centred in the screen area between the
 * top menu and the part list. It also decides when a part is close enough to snap into its own
 * cell and whether every part sits exactly in place. The constructor also sends loading progress
 * through the handler it is given.
 */
package com.obririo.games.oldphoto.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;

class Grid {
	int x, y, screen_width, screen_height, facet_size, startY;
	Cell cells[];
	
	public void destroy(){
		if(cells!=null){
			for(int i=0; i<cells.length; i++){
				cells[i].destroy();
				cells[i] = null;
			}
		}
	}
	
	public Grid(Panel owner, int sw, int sh, Bitmap tab_mask, int fs, Picture pic, Handler message_handler){
		screen_width = sw;
		// The usable height excludes the part list at the bottom and the menu at the top.
		screen_height = sh - (int)PartList.sizeY - owner.getMenu_size_y();
		startY = owner.getMenu_size_y();
		facet_size = fs;
		int col = pic.getCols();
		int row = pic.getRows();
		
		x = (screen_width - facet_size * col) / 2;
		// Centres the grid vertically inside the usable area, then shifts it down below the menu.
		y = (screen_height - facet_size * row) / 2 + startY;
		cells = new Cell[col*row];
		
		int cnt = 0;
		for(int i=0; i<col; i++){
			for(int j=0; j<row; j++){
				// Sends progress from 70 to 98 percent, never 100. Example for a 4x4 grid: cnt 0
				// sends 70, and cnt 15 sends 15*29/16 + 70 = 97.
				message_handler.sendMessage(Message.obtain(message_handler, cnt*29/(col*row)+70));
				if(pic == null) return;
				Part part = pic.getPartById(cnt);
				if(part == null) return;
				// Cells are filled column by column, so cell index = i*row + j and matches the
				// part id.
				cells[cnt] = new Cell(x + facet_size * i, y + facet_size * j, tab_mask, part);
				cnt++;
			}
		}
		
	}
	
	//returns the part's own cell if the part lies within its gravitation range
	public Cell underGravitation(Part part){
		Cell res_cell = null;
		
		// Only parts in state 0 can snap.
		if(part.getState() != 0) return null;		
		else{
			int part_id = part.getId();
			float part_x = part.getX()+part.getLocal_x();
			float part_y = part.getY()+part.getLocal_y();
			
			for(int i=0; i<cells.length; i++){
				Cell tmp_cell = cells[i];
				// Only the cell whose index equals the part id is tested. It matches when the part
				// position lies within ± gravitation of that cell on both axes, edges included.
				if(i==part_id) {
					if(tmp_cell.getX()-tmp_cell.getGravitation()<=part_x && part_x<=tmp_cell.getX()+tmp_cell.getGravitation()) {
						if(tmp_cell.getY()-tmp_cell.getGravitation()<=part_y && part_y<=tmp_cell.getY()+tmp_cell.getGravitation()) {
							res_cell = tmp_cell;
							break;
						}
					}
				}
			}
		}
		return res_cell;
	}
	
	
	//check right fill
	public boolean fillRight(Picture picture){
		boolean result = true;
		
		for(Part part : picture.getParts()){
			int cell_id = part.getId();
			
			// Positions must match exactly as floats, so a part that is only near its cell does
			// not count as filled.
			if( cells[cell_id].getX() != part.getX()+part.getLocal_x() ||
				cells[cell_id].getY() != part.getY()+part.getLocal_y() ||
				part.getState() != 0)
			{
				result = false;
				break;
			}
		}
		return result;
	}

	void draw(Canvas cns){
		for(Cell cell : cells){
			cell.draw(cns);
		}
	}
	
}
