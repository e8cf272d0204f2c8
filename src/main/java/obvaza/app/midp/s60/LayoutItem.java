package obvaza.app.midp.s60;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Layout item
 */
public class LayoutItem {
    /**
     * Coordinates and sizes are shorts, limited to -32768..32767.
     */
    public short x, y;
    public short width, height;
    public String text;
    public String name;
    public int color;
    public Image image;
    public Font font;
    
    public short column;
    public short row;	

    public boolean isText = false;
    
    /**
     * The text constructor is the only place that sets isText. The image constructor leaves it
     * false.
     */
    public LayoutItem(short x, short y, String text, String name, 
    		          short wid, short hei, short col, short row,
    				  Font font, int color) {
       this.x = x;
       this.y = y;
       this.text = text;
       this.name = name;
       this.width = wid;
       this.height = hei;
       this.column = col;
       this.row = row;
       this.font = font;
       this.color = color;

       isText = true;
    }
    
    public LayoutItem(short x, short y, Image image, String name, 
	          short wid, short hei, short col, short row, int color) {
       this.x = x;
       this.y = y;
       this.image = image;
       this.name = name;
       this.width = wid;
       this.height = hei;
       this.column = col;
       this.row = row;
       this.color = color;
    }
    
    /**
     * Equality compares only the kind, size, column and row. Position, text, name, image and
     * colour are not compared.
     */
    public boolean equals(Object another) {
    	if(another == null) {
    		return false;
    	}
    	
    	LayoutItem litem = (LayoutItem)another;
    	return (this.isText == litem.isText &&
    			this.width == litem.width &&
    			this.height == litem.height && 
    			this.column == litem.column && 
    			this.row == litem.row );
    }
}
