/*
 * Holds the style for a run of marked-up text: a foreground color, a background color where -1
 * means none, or an image frame index where -1 means none. parse turns tag text into a tag. "id=N"
 * picks an image frame, "default" resets both colors, and text starting with "fc" is read as
 * ';'-separated fc/bc attributes. Any malformed input yields null.
 */
package unnamed;

public class MarkupTag {
	public static final int[] PALETTE = {
		0xFF0000,
		0x2E6E03,
		0x0000FF,
		0xFFFF00,
		0xB014F8,
		0xF85514,
		0xFFFFFF
	};
	
	public int color = 0xFFFFFF;
	public int backColor = -1;
	
	public int imageId = -1;
	
	public MarkupTag() {
		
	}
	
	public MarkupTag(int color, int backColor){
		this.color = color;
		this.backColor = backColor;
	}
	
	public MarkupTag(MarkupTag tag){
		this.color = tag.color;
		this.backColor = tag.backColor;
		this.imageId = tag.imageId;
	}
	
	public boolean hasImage() {
		return imageId != -1;
	}
	
	public static MarkupTag parse(String tagText){
		MarkupTag tag = new MarkupTag();
		
		try{
			if(tagText.startsWith("id")) {
				if(TextPager.elementRenderer == null){
					return null;
				}
				
				// The number after the first '=' is used, e.g. "id=3" gives 3, and it is accepted
				// only if it lies between 0 and the renderer's frame count minus one.
				tag.imageId = Integer.parseInt(tagText.substring(tagText.indexOf('=') + 1));
				if(tag.imageId < 0 || tag.imageId >= TextPager.elementRenderer.getFrameCount())
					return null;
				
				return tag;
			} else if(tagText.startsWith("default")) {
				tag.color = 0xFFFFFF;
				tag.backColor = -1;
				
				return tag;
			} else if(tagText.startsWith("fc")) {
				// For example, "fc=s2;bc=ff0000" gives color 0x0000FF from PALETTE[2] and
				// backColor 0xFF0000. An attribute that contains '=' but is neither fc nor bc is
				// ignored.
				String[] attribs = DrawUtils.splitString(tagText, ';');
				
				for(int i = 0; i < attribs.length; i++) {
					if(attribs[i].indexOf('=') == -1)
						return null;
					
					String value = attribs[i].substring(attribs[i].indexOf('=') + 1);
					
					if(attribs[i].startsWith("fc")) {
						if(value.equals("default"))
							tag.color = 0xFFFFFF;
						else if(value.startsWith("s")){
							// An "s" prefix indexes PALETTE, so "s6" gives 0xFFFFFF and "s7"
							// returns null.
							tag.color = Integer.parseInt(value.substring(1));
							
							if(tag.color < 0 || tag.color >= PALETTE.length)
								return null;
							
							tag.color = PALETTE[tag.color];
						} else {
							// Otherwise the value is read as hex RGB, e.g. "2e6e03".
							tag.color = Integer.parseInt(value, 16);
							if(tag.color < 0 || tag.color > 0xFFFFFF)
								return null;
						}
					} else if(attribs[i].startsWith("bc")){
						if(value.equals("default"))
							tag.backColor = -1;
						else if(value.startsWith("s")){
							tag.backColor = Integer.parseInt(value.substring(1));
							
							if(tag.backColor < 0 || tag.backColor >= PALETTE.length)
								return null;
							
							tag.backColor = PALETTE[tag.backColor];
						} else {
							tag.backColor = Integer.parseInt(value,  16);
							// The background check has no lower bound, so "bc=-1" parses to -1,
							// which means no background.
							if(tag.backColor > 0xFFFFFF)
								return null;
						}
					}
				}
				
				return tag;
			}
		} catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
		
		// Tag text that starts with none of the three prefixes gives null.
		return null;
	}
	
	public String toString(){
		if(hasImage())
			return " imageid = " + imageId;
		
		return "Color = " + color + ' ' + backColor;
	}
}
