/*
 * Loads a compressed binary tile map and draws it into a fixed-size viewport, with an optional
 * screen shake. loadFromBytes reads a header and the tile images, then either per-cell layer bytes
 * (mode 0) or images placed at pixel positions (mode 1), then named properties. In mode 0, drawMap
 * draws the ground layer and the cover tiles that sit below sprites, either straight from the
 * arrays or through a wrap-around cache image that re-renders only newly exposed columns and rows.
 * drawSprites then draws the upper layer using the shake offsets that drawMap set, so drawMap must
 * run first in each frame. Tile images and their names are static and shared by every instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {

	/**
	 * In mode 0 the four per-cell arrays are filled; in mode 1 only tileFlags and the anim and
	 * sprite lists are filled.
	 */
	public byte        mode ;  // 地图模式
	public short       tileWidth , tileHeight;
	public short       columns, rows ;
	public short       pixelWidth , pixelHeight ;                    // 整个地图显示的尺寸(像素单位)
	int          backColor ;                                  // 显示地图时的背景颜色

	/**
	 * Static, so loading another map replaces the images for every instance; a 4-bit nibble picks
	 * the image, so only indexes 0 to 15 can be reached.
	 */
	static Image[]      tileImages;  // 地图所用的图片(少于等于16张)
	// 一个字节中高4位表示覆盖层使用的图片索引 , 低4位表示地表层使用的图片索引
	private byte[][] imageIndexes;
	/**
	 * drawTiles and renderCacheRegion mask the stored value with 0xff and subtract one, so a
	 * stored value of 1 draws tile 0 of the image.
	 */
	private byte[][] bottomTiles;//地表瓦片索引数组 1-tileCount ,0表示不做任何处理
	private byte[][] topTiles;//覆盖瓦片索引数组 1-tileCount ,0表示不做任何处理
	/**
	 * Bit layout: bits 0-2 are the ground value passed to drawTile, bit 3 marks a blocked cell,
	 * bits 4-6 are the cover value, and bit 7 puts the cover above sprites.
	 */
	private byte[][] tileFlags;   // 瓦片标志数组(存放是否可走等)
	/**
	 * In each byte the high nibble is the tileImages index and the low nibble is the mode passed
	 * to drawImageMode; animX and animY hold map-pixel positions.
	 */
	private byte[] animImages;//模式1地图时使用
	private short[] animX, animY;
	/**
	 * The byte layout matches animImages; these are drawn by drawSprites rather than drawMap.
	 */
	private byte[] spriteImages;//模式1地图时使用
	private short[] spriteX, spriteY;

	/**
	 * Parallel to propertyNames: entry m of each array comes from the same read.
	 */
	private int[] propertyValues;        // 属性值
	private String[] propertyNames;       // 属性名称

	/**
	 * viewX and viewY are map-pixel coordinates of the window's top-left corner.
	 */
	private short         viewWidth, viewHeight, viewX, viewY;// 显示窗口的尺寸及左上角像素位置
	private boolean cacheEnabled = true ;
	private boolean cacheDirty = true ;
	/**
	 * The cache is a ring buffer: map column c is kept in column slot c % cacheCols and map row r
	 * in row slot r % cacheRows, so scrolling only redraws the slots that change.
	 */
	private Image       cacheImage;  // 缓存区背景
	private Graphics    cacheGraphics;
	// 缓存区的起始行列及行列数
	private int         cacheStartCol, cacheStartRow,cacheCols, cacheRows;
	// 缓存区像素尺寸
	private int         cacheWidth , cacheHeight ;
	private int         cacheEndCol, cacheEndRow ; // 最后一列 , 最后一行

	/**
	 * The view size is set before loading because createCache, called at the end of the load,
	 * sizes the cache from it.
	 */
	public TileMap( String resID, int width, int height, boolean useCache ) {
		viewWidth = (short)width;
		viewHeight = (short)height;
		loadFromResource( resID, useCache ) ;
	}

///////////////////////////////////////////////////////////////////////////
// 效果: 设置没有抖动效果
// 参数: 无
///////////////////////////////////////////////////////////////////////////
	public void resetShake(){shakeTime = 0 ;} ;

///////////////////////////////////////////////////////////////////////////
// 效果: 加载指定地图
// 参数: String path ：地图存放位置的路径
//  boolean  useCache : 是否采用缓冲区 .
///////////////////////////////////////////////////////////////////////////
	public void loadFromResource( String path, boolean useCache ){
		path = GameConstants.mapPath + path ;
		try {
			// The whole resource is read into memory and decompressed before parsing; on any
			// exception the error is printed and fields keep whatever the parse had reached.
			byte[] mapBytes = Decompressor.decompress(DrawUtils.readStream( this.getClass().getResourceAsStream( path ) ) ) ;
			loadFromBytes(mapBytes,useCache);
		}
		catch ( Exception e ) {
			System.out.println( "错误：  " +path );
			e.printStackTrace();
		}
		resetShake();
	}

///////////////////////////////////////////////////////////////////////////
//效果：从内存字节中加载地图
//参数：byte[] bytes：存放地图数据的字节数组
//      useCache : 是否采用缓冲区
///////////////////////////////////////////////////////////////////////////
	public void loadFromBytes(byte[] bytes, boolean useCache) {
		int i ;
		// Set before parsing so that createCache at the end of the load sees the new setting.
		cacheEnabled = useCache ;
		// 打开文件读入地图数据
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bis);
		try {
			// 获取地图类型
			mode = dis.readByte();
			// 读取地图所需要用到的图片
			imageCount = dis.readByte();
			tileImages = new Image[imageCount];
			imageNames = new String[imageCount] ;
			for ( i = 0; i < imageCount; i++) {
				String imagePath = dis.readUTF();
				int dotIndex = imagePath.indexOf('.');
				// 去掉路径
				String imageName = imagePath.substring(1, dotIndex);
				try {
						// The switch value is 2, so the second case runs for every image.
						switch(2)
					{
					case 1: // 采用缓冲区
						imageName = imagePath.substring( 1,dotIndex ) ;
						tileImages[i] =	DrawUtils.loadCachedImage( imageName, (byte)4 ) ;
						imageNames[i] = imageName ;
						break ;
					case 2:	// 不采用缓冲区
						// The name keeps the path from its second character through one character
						// past the dot; for example "/grass.png" gives pngPath + "grass.p".
						imageName = GameConstants.pngPath + imagePath.substring(1, dotIndex + 2);
						tileImages[i] = DrawUtils.loadImageFromResource(imageName);
						imageNames[i] = imageName ;
						break;
					}
				} catch (Exception e) {
					// A failed image leaves its slot in tileImages and imageNames null, and the
					// remaining images still load.
					e.printStackTrace();
					System.out.println("Can't find /map" + imageName);
				}
				System.out.println("loadImage  " + imageName );
			}
			// 读取小方块的宽、高及地图的列数、行数
			tileWidth = dis.readShort();
			tileHeight = dis.readShort();
			columns = dis.readShort();
			rows = dis.readShort();
			// Read right after the four shorts; it fills the view and every cache cell before
			// tiles are drawn.
			backColor = dis.readInt() ;
			// 模式0下，读入每个瓦片的信息(有地表和覆盖层两个层的位图数据，并且带有标志位，存放在二维数组中)
			if (mode == 0) {
				// Arrays are indexed [column][row], and the data is column-major: all rows of
				// column 0 come first, with four bytes per cell.
				imageIndexes = new byte[columns][rows];
				bottomTiles = new byte[columns][rows];
				topTiles = new byte[columns][rows];
				tileFlags = new byte[columns][rows]; // 瓷砖标志数组
				for (int x = 0; x < columns; x++) {
					for (int y = 0; y < rows; y++) {
						imageIndexes[x][y] = dis.readByte();
						bottomTiles[x][y] = dis.readByte();
						topTiles[x][y] = dis.readByte();
						tileFlags[x][y] = dis.readByte();
					}
				}
				// 模式1下，只读入瓦片的标志位，图片按坐标摆放
			} else if (mode == 1) {
				// Flags use the same column-major order, one byte per cell; the following counts
				// are read as unsigned bytes (0-255), and each entry is one byte plus two shorts.
				tileFlags = new byte[columns][rows]; // 瓦片标志
				for (int x = 0; x < columns; x++) {
					for (int y = 0; y < rows; y++) {
						tileFlags[x][y] = dis.readByte();
					}
				}
				int animCount = dis.readByte() & 0xFF;
				animImages = new byte[animCount];
				animX = new short[animCount];
				animY = new short[animCount];
				for (i = 0; i < animCount; i++) {
					animImages[i] = dis.readByte();
					animX[i] = dis.readShort();
					animY[i] = dis.readShort();
				}
				// 读入精灵层数据
				int spriteCount = dis.readByte() & 0xFF;
				spriteImages = new byte[spriteCount];
				spriteX = new short[spriteCount];
				spriteY = new short[spriteCount];
				for (i = 0; i < spriteCount; i++) {
					spriteImages[i] = dis.readByte();
					spriteX[i] = dis.readShort();
					spriteY[i] = dis.readShort();
				}
			}
			// 读入属性数据
			byte propCount = dis.readByte();

			propertyValues = new int[propCount];
			propertyNames = new String[propCount];
			for (byte m = 0; m < propCount; m++) {
				propertyValues[m] = dis.readInt();
				propertyNames[m] = dis.readUTF();
			}
			// 计算整个地图显示的尺寸
			pixelWidth = (short)(tileWidth * columns);
			pixelHeight = (short)(tileHeight * rows);
			// Runs only after the tile size is known; for mode 1, or when the cache is off, it
			// does nothing.
			createCache();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(bis != null)
					bis.close();
				if(dis != null)
					dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs even if parsing failed, so no shake from an earlier map carries over.
		resetShake() ;
	}

///////////////////////////////////////////////////////////////////////////
//效果: 卸载地图图片
///////////////////////////////////////////////////////////////////////////
	public static void unloadImages(){
		// Loops over imageCount from the most recent load and removes each name from the
		// GameConstants cache.
		for ( int i = 0; i < imageCount; i++ ) {
			tileImages[i] = null;
			GameConstants.removeFromCache( imageNames[i] ) ;
		}
	}

///////////////////////////////////////////////////////////////////////////
//效果: 重新加载地图图片
///////////////////////////////////////////////////////////////////////////
	public static void reloadImages() {
		// Loads every image again from the full paths stored in imageNames during loading.
		for (int i = 0; i < imageCount; i++) {
			try {
				switch( 2 ) {
				case 1: // 采用缓冲区
					tileImages[i] =
						DrawUtils.loadCachedImage( imageNames[i], (byte)4 ) ;
					break ;
				case 2:	// 不采用缓冲区
					tileImages[i] = DrawUtils.loadImageFromResource(imageNames[i]);
					break ;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

///////////////////////////////////////////////////////////////////////////
//效果：清除缓冲区
///////////////////////////////////////////////////////////////////////////
	public void clearCache() {
		// While cacheImage is null, drawMap draws tiles directly; the next createCache builds a
		// new image.
		cacheImage = null ;
	}


///////////////////////////////////////////////////////////////////////////
//效果：重新刷新地图缓存
///////////////////////////////////////////////////////////////////////////
	public void refreshCache() {
		createCache() ;
	}

///////////////////////////////////////////////////////////////////////////
// 效果：     创建窗口缓存
///////////////////////////////////////////////////////////////////////////
	private void createCache() {
		// The cache exists only for mode 0 maps; mode 1 always draws its placed images directly.
		if (cacheEnabled == false || mode != 0 )
			return;

		if ( cacheImage ==null ) {
			// One extra tile each way covers a view that starts partway into a tile, plus one more
			// when the view is not a whole number of tiles. For example, a 176-pixel view with
			// 24-pixel tiles gives 7+1+1 = 9 columns (216 pixels). An existing image is reused, so
			// a view size change needs clearCache first.
			cacheCols = viewWidth / tileWidth + 1;
			cacheRows = viewHeight / tileHeight + 1;
			if (viewWidth % tileWidth != 0)
				cacheCols++;
			if (viewHeight % tileHeight != 0)
				cacheRows++;
			// 图象尺寸
			cacheWidth  = cacheCols * tileWidth ;
			cacheHeight = cacheRows * tileHeight ;

			// 创建窗口背景的缓存
			cacheImage = Image.createImage( cacheWidth , cacheHeight ) ;
			cacheGraphics = cacheImage.getGraphics();
		}
		// Marks the cache dirty, so the next drawMap refills the whole cache for the current view.
		cacheDirty = true;
	}

///////////////////////////////////////////////////////////////////////////
//效果： 设置当前地图显示窗口的位置
//参数：int x：窗口左上角横坐标
//      int y：窗口左上角纵坐标
///////////////////////////////////////////////////////////////////////////
	public void setViewPosition(int x, int y) {

		// Both values are cast to short, so positions must stay within -32768 to 32767.
		viewX = (short)x  ;
		viewY = (short)y  ;
	}

	/**
	 * Integer division truncates toward zero, so pixel -1 maps to column 0.
	 */
	public short toColumn( short x) { return (short)(x / tileWidth);}
	public short toRow( short y)    { return (short)(y / tileHeight);}
	/**
	 * Masking with 0xff before shifting keeps negative bytes in the range 0-15.
	 */
	private int highNibble(byte val) { return ((val & 0xff) >> 4); }
	private int lowNibble(byte val)  { return (val & 0x0f); }

	// 抖动效果使用字段
	public  int shakeTime;
	/**
	 * shakeTime counts the drawMap calls left to shake; each call uses one.
	 */
	private int shakeAmount ;
	public  int shakeOffsetX, shakeOffsetY ;
	boolean shaking ;
///////////////////////////////////////////////////////////////////////////
// 效果: 设置地图抖动
// 参数: int time: 抖动时间
//  int amount: 抖动幅度
///////////////////////////////////////////////////////////////////////////
	public void shake(int time, int amount) {
		// Clearing shaking selects the alternating diagonal shake in drawMap.
		shaking = false ;
		shakeTime = time;
		shakeAmount = amount;
	}

///////////////////////////////////////////////////////////////////////////
// 效果: 停止地图抖动
///////////////////////////////////////////////////////////////////////////
	public void stopShake() { shakeTime=0 ; }

	static int imageCount ;
	static String[] imageNames ;
	// 画地图图像
	public void drawMap(Graphics g, int scrX, int scrY ) {
		g.setClip(scrX,scrY,viewWidth,viewHeight) ;

		// 设置抖动偏移量
		if( shaking ) {
			// With shaking set, even counts move the view 6 pixels down and odd counts leave it in
			// place.
			if ( shakeTime > 0 ) {
				if ( shakeTime % 2 == 0 )
					shakeOffsetY = 6 ;
				else
					shakeOffsetY = 0 ;
				shakeTime-- ;
			}
			else shakeOffsetY = 0 ;
		}
		else  {
			if ( shakeTime > 0 ) {
				// Odd counts give +amount and even counts give -amount on both axes. For example,
				// amount 3 and time 4 give -3, +3, -3, +3, then 0.
				shakeOffsetX  = 2 * ( shakeTime & 1 ) - 1 ;
				shakeOffsetX *= shakeAmount ;

				shakeOffsetY  = 2 * ( shakeTime & 1 ) - 1 ;
				shakeOffsetY *= shakeAmount ;

				shakeTime-- ;
			}
			else {
				shakeOffsetX = 0 ;
				shakeOffsetY = 0 ;
			}
		}
		// The shake moves the part of the map that is sampled, not the screen rectangle, so the
		// clip set above still bounds the output.
		int left   = viewX + shakeOffsetX ;
		int top    = viewY + shakeOffsetY ;
		int scrX_1 = 0,scrY_1 = 0 ;

		// 模式1地图分支
		if (mode == 1) {
			// Each image is tested against the shaken window and drawn relative to it, so images
			// fully outside the view are skipped.
			for (int i = 0; i < animImages.length; i++) {
				Image img = tileImages[highNibble(animImages[i])];
				if ( DrawUtils.rectsIntersect(
						left, top, viewWidth, viewHeight,
						animX[i], animY[i], img.getWidth(), img.getHeight() ) )
					DrawUtils.drawImageMode( g, img,
						scrX + (animX[i]   - left) + scrX_1,
						scrY + (animY[i] - top) + scrY_1,
						lowNibble( animImages[i] ) ) ;
			}
		}
		// 二维地图分支
		else  {
			if ( cacheEnabled == true && cacheImage != null ) {
				// The visible column and row range always spans exactly the cache size, starting
				// at the tile under the view's top-left corner.
				int startCol = left / tileWidth ;
				int endCol   = startCol + cacheCols - 1;
				int startRow = top / tileHeight ;
				int endRow   = startRow + cacheRows - 1;
				int startColDirt = 0, endColDirt = 0;
				int startRowDirt = 0, endRowDirt = 0;
				if ( cacheDirty ) {
					cacheDirty = false;
					cacheGraphics.setColor( backColor ) ;
					cacheGraphics.fillRect( 0,0,cacheWidth,cacheHeight ) ;
					renderCacheRegion( startCol, startRow, endCol, endRow );
					cacheStartCol = startCol;
					cacheEndCol	  = endCol;
					cacheStartRow = startRow;
					cacheEndRow	  = endRow;
				}
				// Only newly exposed columns are rendered, using the old row range. For example,
				// with the cache on columns 3-18 (cacheCols 16) and startCol now 5, columns 19-20
				// go into slots 3 and 4. The clamps limit a long jump to one cache width.
				if ( cacheStartCol != startCol ) {
					if ( startCol < cacheStartCol ) {
						startColDirt = startCol;
						endColDirt	 = cacheStartCol-1;
						if ( endColDirt > endCol )
							endColDirt = endCol ;
					}
					else {
						startColDirt = cacheEndCol + 1;
						endColDirt   = endCol;
						if (startColDirt < startCol)
							startColDirt = startCol;
					}
					renderCacheRegion( startColDirt, cacheStartRow, endColDirt, cacheEndRow );
					cacheStartCol = startCol;
					cacheEndCol = endCol;
				}
				// Runs after the column update, over the new columns, so the corner exposed by a
				// diagonal move is also drawn.
				if ( cacheStartRow != startRow ) {
					if (startRow < cacheStartRow)	{
						startRowDirt = startRow ;
						endRowDirt   = cacheStartRow-1 ;
						if ( endRowDirt > endRow )
							endRowDirt = endRow ;
					}
					else	{
						startRowDirt = cacheEndRow + 1 ;
						endRowDirt   = endRow ;
						if ( startRowDirt < startRow )
							startRowDirt = startRow ;
					}
					renderCacheRegion(cacheStartCol,startRowDirt,cacheEndCol,endRowDirt);
					cacheStartRow	= startRow;
					cacheEndRow		= endRow;
				}

				// 4 parts from cache image
				int a0 = left % cacheWidth, b0 = (left + viewWidth) % cacheWidth ;
				// a0 and a are where the view's top-left falls in the ring; b0 and b are where its
				// far edges fall. When the far edge is past the near one the view does not wrap on
				// that axis. For example, cacheWidth 256, left 300 and width 240 give a0 = 44 and
				// b0 = 28, so the view is split into 212 and 28 pixels.
				int a  = top % cacheHeight, b  = (top + viewHeight) % cacheHeight ;

				g.setColor( backColor ) ;
				g.fillRect( scrX, scrY, viewWidth, viewHeight ) ;
				// Drawing the image at scrX - a0 puts slot a0 at the view's left edge, and each
				// wrapped band is clipped to its own width or height.
				if ( b0 > a0 )  {
					if ( b > a )
						g.drawImage( cacheImage,
							scrX - a0 + scrX_1, scrY - a + scrY_1, 0 ) ;
					else {
						// top and bottom
						g.setClip( scrX + scrX_1, scrY + scrY_1, viewWidth, cacheHeight - a ) ;
						g.drawImage( cacheImage,
							scrX - a0 + scrX_1, scrY - a + scrY_1, 0 ) ;
						// The wrapped band comes from the top of the cache and is placed just
						// below the first band, cacheHeight - a pixels down.
						g.setClip( scrX + scrX_1, cacheHeight - a + scrY + scrY_1, viewWidth, b ) ;
						g.drawImage( cacheImage,
							scrX - a0 + scrX_1, cacheHeight - a + scrY + scrY_1, 0 ) ;
					}
				}
				else {
					if ( b > a )	{
						// left and right
						g.setClip( scrX + scrX_1, scrY + scrY_1, cacheWidth - a0, viewHeight ) ;
						g.drawImage( cacheImage,
							scrX - a0 + scrX_1, scrY - a + scrY_1, 0 ) ;
						g.setClip( cacheWidth - a0 + scrX + scrX_1, scrY + scrY_1, b0, viewHeight ) ;
						g.drawImage( cacheImage,
							cacheWidth - a0 + scrX + scrX_1, scrY - a + scrY_1, 0) ;
					}
					else {
						// 4 corners
						// top-left
						g.setClip( scrX + scrX_1, scrY + scrY_1, cacheWidth - a0, cacheHeight - a ) ;
						g.drawImage( cacheImage,
							scrX - a0 + scrX_1, scrY - a + scrY_1, 0 ) ;
						// top-right
						g.setClip( cacheWidth - a0 + scrX + scrX_1, scrY + scrY_1, b0, cacheHeight - a ) ;
						g.drawImage( cacheImage,
							cacheWidth - a0 + scrX + scrX_1, scrY - a + scrY_1, 0 ) ;
						// bottom left
						g.setClip( scrX + scrX_1, cacheHeight - a + scrY + scrY_1, cacheWidth - a0, b ) ;
						g.drawImage(cacheImage,
							scrX - a0 + scrX_1, cacheHeight - a + scrY + scrY_1, 0 ) ;
						// bottom right
						g.setClip( cacheWidth - a0 + scrX + scrX_1, cacheHeight - a + scrY + scrY_1, b0, b ) ;
						g.drawImage( cacheImage,
							cacheWidth - a0 + scrX + scrX_1, cacheHeight - a + scrY + scrY_1,0 ) ;
					}
				}
			}
			else {	// no cache, direct drawing
				// 填背景色
				g.setColor( backColor ) ;
				g.fillRect( scrX, scrY, viewWidth, viewHeight ) ;
				// Passing false draws the ground layer and only those cover tiles whose bit 7 is
				// clear.
				drawTiles( g, scrX, scrY, false ) ;		// 画瓷砖
			}
		}
	}

	// 画精灵层或上层瓷砖
	public void drawSprites(Graphics g, int scrX, int scrY) {
		// Mode 1 tests the unshaken window but adds the offsets from the last drawMap call; mode 0
		// draws the cover tiles flagged above sprites.
		if (mode == 1) {
			for (int i = 0; i < spriteImages.length; i++) {
				Image image = tileImages[highNibble(spriteImages[i])];
				if ( DrawUtils.rectsIntersect(viewX, viewY,
						viewWidth, viewHeight,
						spriteX[i], spriteY[i],
						image.getWidth(), image.getHeight()))
					DrawUtils.drawImageMode(g, image,
							scrX + (spriteX[i] - viewX) + shakeOffsetX,
							scrY + (spriteY[i] - viewY) + shakeOffsetY,
							lowNibble( spriteImages[i])) ;
			}
			return;
		}
		else  {
			drawTiles( g,scrX,scrY,true );
		}
	}

	// 画瓷砖
	public void drawTiles(Graphics g, int scrX, int scrY, boolean isUpper ) {
		int left   = viewX ;
		int top    = viewY ;

		// Start values are clamped at 0 and end values are exclusive. For example, viewX 100,
		// width 240 and 16-pixel tiles draw columns 6 to 21.
		int startColumn	  = toColumn((short)left) ; // 起始列
		int startRow	  = toRow((short)top);      // 起始行
 		if (startColumn < 0) startColumn = 0;   // 起始列
		if (startRow < 0)	startRow = 0;    // 起始行

		// 从起始列和起始行，向下画数据
		int endColumn   = Math.min( columns,
			toColumn((short)( left + viewWidth )) + 1);   // 终止列
		int endRow      = Math.min( rows,
			toRow((short)( top + viewHeight )) + 1) ;   // 终止行
		for (int iColumn = startColumn ; iColumn < endColumn; iColumn++) {
			for (int iRow = startRow; iRow < endRow; iRow++) {
				if (iColumn < 0 || iRow < 0 ||
					iColumn >= columns || iRow >= rows)
					continue;

				// screenX holds the horizontal screen position and screenY the vertical; drawTile takes them
				// in that order.
				int screenX = iColumn * tileWidth  - viewX + shakeOffsetX + scrX ;
				int screenY = iRow    * tileHeight - viewY + shakeOffsetY + scrY ;
				// 地表层
				if ( isUpper == false ) {
					int img, imgIndex ;
					// The ground tile uses the low nibble of imageIndexes and flag bits 0-2; the
					// cover tile uses the high nibble and bits 4-6.
					img = ( bottomTiles[iColumn][iRow] & 0xff ) - 1 ;
					// 地表索引非法则不画
					if ( img >= 0 ) {
						imgIndex = imageIndexes[iColumn][iRow] & 0x0F  ;
		  			DrawUtils.drawTile( g, tileImages[imgIndex],
								img, tileWidth, tileHeight,
			  		getTileValue( tileFlags[iColumn][iRow], (byte)0 ), screenX, screenY );
					}
					// 覆盖层
					img = ( topTiles[iColumn][iRow] & 0xff ) - 1 ;

					// 覆盖索引非法或者覆盖层就在地表层上层，则不画
					if ( img >= 0 &&
						!hasFlag( tileFlags[iColumn][iRow], (byte)1 ) ) {
						imgIndex = (imageIndexes[iColumn][iRow] & 0x00FF ) >> 4 ;
						DrawUtils.drawTile( g, tileImages[imgIndex],
								img, tileWidth, tileHeight,
								getTileValue( tileFlags[iColumn][iRow], (byte)1 ), screenX, screenY ) ;
					}
				}
				// 覆盖层在地表层上方
				else {
					// Only cover tiles with bit 7 set are drawn here; the other cover tiles were
					// drawn with the ground layer.
					int img = (topTiles[iColumn][iRow] & 0xff) - 1 ;
					// 覆盖索引非法或者覆盖层不在地表层上层，则不画
					if ( img >= 0 && hasFlag( tileFlags[iColumn][iRow], (byte)1 ) ) {
						int imgIndex = (imageIndexes[iColumn][iRow] & 0x00FF ) >> 4 ;
						DrawUtils.drawTile( g, tileImages[imgIndex],
							img, tileWidth, tileHeight,
							getTileValue( tileFlags[iColumn][iRow], (byte)1 ), screenX, screenY ) ;
					}
				}
			}
		}
	}

	// 将指定区域的瓦片画入缓存区
	public void renderCacheRegion( int startCol, int startRow, int endCol, int endRow ) {
		// Ranges are inclusive. Each cell is clipped to its ring slot and filled with the
		// background first, so an old tile is erased even when the new cell is empty or off the
		// map.
		int startFillRow, startFillCol ;
		cacheGraphics.setColor( backColor ) ;
		for (int iColumn = startCol; iColumn <= endCol; iColumn++) {
			startFillCol = iColumn % cacheCols * tileWidth ;
			for (int iRow = startRow; iRow <= endRow; iRow++) {
				startFillRow = iRow % cacheRows * tileHeight ;
				cacheGraphics.setClip( startFillCol, startFillRow, tileWidth, tileHeight ) ;
				cacheGraphics.fillRect( startFillCol, startFillRow, tileWidth, tileHeight ) ;
				if (iColumn < 0 || iColumn >= columns ||
					iRow	< 0 || iRow	   >= rows) continue;
				int img = ( bottomTiles[iColumn][iRow] & 0xff ) - 1 ;

				if ( img >= 0 ) {
					int imgIndex = imageIndexes[iColumn][iRow] & 0x0f ;

					DrawUtils.drawTile( cacheGraphics, tileImages[imgIndex],
						img,
						tileWidth,         tileHeight,
						getTileValue( tileFlags[iColumn][iRow], (byte)0 ),
						startFillCol, startFillRow);
				}

				img = ( topTiles[iColumn][iRow] & 0xff ) - 1 ;
				// 覆盖索引非法或者覆盖层就在地表层上层，则不画
				if ( img >= 0 && !hasFlag( tileFlags[iColumn][iRow], (byte)1 ) ) {
					// Only cover tiles below sprites are kept in the cache; the upper ones are
					// drawn later by drawSprites.
					int imgIndex = (imageIndexes[iColumn][iRow] & 0x00FF ) >> 4 ;
					DrawUtils.drawTile( cacheGraphics, tileImages[imgIndex],
						img,
						tileWidth,         tileHeight,
						getTileValue( tileFlags[iColumn][iRow], (byte)1 ),
						startFillCol, startFillRow);
				}
			}
		}
	}

	/**
	 * Type 0 tests bit 3 (blocked); any other type tests bit 7 (cover above sprites). For example,
	 * flag 0x88 sets both.
	 */
	private boolean hasFlag( byte flag, byte type ) {
		return type == 0 ? (((flag & 0xff) >> 3) & 1) == 1 :
						   (((flag & 0xff) >> 7) & 1) == 1;
	}

	/**
	 * Type 0 returns bits 0-2 and other types return bits 4-6; for example, 0x35 gives 5 and 3.
	 */
	private int getTileValue( byte flag, byte type ) {
		return type == 0 ? flag & 7 : ((flag & 0xff) >> 4) & 7 ;
	}

	// 判断x，y位置是否可达
	public boolean isPassable( int x, int y ) {
		// x and y are column and row indexes, not pixels, and an index outside the grid throws
		// ArrayIndexOutOfBoundsException; it works in both modes because tileFlags is filled in
		// both.
		return !hasFlag( tileFlags[x][y], (byte)0 );
	}
}
