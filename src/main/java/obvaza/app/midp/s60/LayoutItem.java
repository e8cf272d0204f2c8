package obvaza.app.midp.s60;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Layout item
 */
public class LayoutItem {
    /**
     * The page, the index within it, and the bounds relative to the page top are shorts, limited
     * to -32768..32767.
     */
    public short page, index;
    public short left, top;
    public String text;
    public String name;
    public int color;
    public Image image;
    public Font font;
    
    public short right;
    public short bottom;	

    public boolean isText = false;
    
    /**
     * The text constructor is the only place that sets isText. The image constructor leaves it
     * false.
     */
    public LayoutItem(short page, short index, String text, String name, 
    		          short left, short top, short right, short bottom,
    				  Font font, int color) {
       this.page = page;
       this.index = index;
       this.text = text;
       this.name = name;
       this.left = left;
       this.top = top;
       this.right = right;
       this.bottom = bottom;
       this.font = font;
       this.color = color;

       isText = true;
    }
    
    public LayoutItem(short page, short index, Image image, String name, 
	          short left, short top, short right, short bottom, int color) {
       this.page = page;
       this.index = index;
       this.image = image;
       this.name = name;
       this.left = left;
       this.top = top;
       this.right = right;
       this.bottom = bottom;
       this.color = color;
    }
    
    /**
     * Equality compares only the kind and the bounds. Page, index, text, name, image and colour
     * are not compared.
     */
    public boolean equals(Object another) {
    	if(another == null) {
    		return false;
    	}
    	
    	LayoutItem litem = (LayoutItem)another;
    	return (this.isText == litem.isText &&
    			this.left == litem.left &&
    			this.top == litem.top && 
    			this.right == litem.right && 
    			this.bottom == litem.bottom );
    }
}
