/*
 * Static helpers for a MIDP game cover several jobs: drawing image regions with flips and
 * rotations, drawing numbers from bitmap strips, drawing nine-patch panels, splitting and wrapping
 * strings, random numbers, rectangle tests, and loading images into a shared cache. Images of
 * types 0, 3 and 5 are read from resources stored as a length prefix followed by data blocks in
 * reverse order. loadImageFromResource rebuilds that data between fixed header and trailer arrays,
 * while type 4 uses the platform decoder. Many drawing helpers use the shared anchor field and
 * leave the clip either restored through ClipState.applyClip or reset to the full screen size from
 * GameController. The static block fills the anchor, the byte arrays and the random generator
 * before any method runs.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every member is static and nothing here creates an instance.
 */
public class
DrawUtils
{
    public static int cellSize;

    /**
     * Anchor passed to drawImage and drawString by many helpers here; the static block sets it to
     * 20, and drawClippedTile uses the same value locally.
     */
    public static int anchor;
    /**
     * Bytes written in front of the decoded resource data by loadImageFromResource; final and
     * filled once in the static block.
     */
    public static final byte[] pngHeader;
    /**
     * Bytes written at the very end of the buffer built by loadImageFromResource.
     */
    public static final byte[] pngTrailer;

    public static int counter;

    /**
     * Shared generator for randomInRange and randomBelow, seeded from the clock in the static
     * block, so sequences differ between runs.
     */
    public static Random random;
    public static int state;
    static int frameTick;

    public static void
    init()
    {
    }

    /**
     * Draws the width×height region at (offsetX, offsetY) of image, flipped or turned by a Sprite
     * transform, with its top-left at (destX, destY). It clips to the destination box and
     * positions the whole image so only the chosen region shows through, then restores the clip
     * via ClipState.
     */
    public static void
    drawTransformedImage( Graphics graphics, Image image, int offsetX, int offsetY, int width, int height, int transform, int destX, int destY )
    {
        // A zero size is raised to 1 so the clip is never empty; a 0-wide region still shows one
        // pixel column.
        if ( width == 0 )
        {
            width = 1;
        }

        if ( height == 0 )
        {
            height = 1;
        }

        // Sprite transform values 4 to 7 turn by 90 or 270 degrees, so the region's width and
        // height swap on screen and the clip must swap with them.
        if ( transform < 4 )
        {
            graphics.setClip( destX, destY, width, height );
        }
        else
        {
            graphics.setClip( destX, destY, height, width );
        }

        // DirectGraphics from the Nokia UI API supplies the flip and rotate options for drawImage
        // used below.
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics( graphics );

        // Each case moves the image so that, after DirectGraphics flips or turns it about its own
        // bounds, the chosen region lands at the destination. Example for TRANS_MIRROR with a
        // 64-wide image and a 16-wide region at offsetX 16: after the flip that region starts at
        // 64-16-16 = 32, so the image is drawn at destX-32.
        switch ( transform )
        {
        case Sprite.TRANS_MIRROR_ROT180:
            directGraphics.drawImage( image, destX - offsetX, destY - ( image.getHeight() - height - offsetY ), DrawUtils.anchor, DirectGraphics.FLIP_VERTICAL );
            break;
        case Sprite.TRANS_MIRROR:
            directGraphics.drawImage( image, destX - ( image.getWidth() - width - offsetX ), destY - offsetY, DrawUtils.anchor, DirectGraphics.FLIP_HORIZONTAL );
            break;

        case Sprite.TRANS_ROT180:
            directGraphics.drawImage( image, destX - ( image.getWidth() - width - offsetX ), destY - ( image.getHeight() - height - offsetY ),
                                            DrawUtils.anchor, DirectGraphics.ROTATE_180 );
            break;
        // Sprite counts 90° clockwise while DirectGraphics counts counter-clockwise, so
        // TRANS_ROT90 maps to ROTATE_270 and TRANS_ROT270 to ROTATE_90.
        case Sprite.TRANS_ROT90:
            directGraphics.drawImage( image, destX - ( image.getHeight() - height - offsetY ), destY - offsetX, anchor, DirectGraphics.ROTATE_270 );
            break;
        case Sprite.TRANS_ROT270:
            directGraphics.drawImage( image, destX - offsetY, destY - ( image.getWidth() - width - offsetX ), DrawUtils.anchor, DirectGraphics.ROTATE_90 );
            break;
        // Any other value, including TRANS_MIRROR_ROT90 and TRANS_MIRROR_ROT270, draws the region
        // untransformed.
        case Sprite.TRANS_NONE:
        default:
            directGraphics.drawImage( image, destX - offsetX, destY - offsetY, DrawUtils.anchor, 0 );
            break;
        }

        // 恢复裁剪区域
        ClipState.applyClip( graphics );
    }

    /**
     * Picks tile tileIndex from a sheet laid out left to right, then top to bottom. With a 64-wide
     * image and 16×16 tiles there are 4 per row, so tile 6 starts at (32, 16). The image must be
     * at least tileWidth wide, else tilesPerRow is 0 and the modulo divides by zero.
     */
    public static void
    drawTile( Graphics g, Image image, int tileIndex, int tileWidth, int tileHeight, int transform, int x, int y )
    {
        int tilesPerRow = image.getWidth() / tileWidth;
        int sx = tileIndex % tilesPerRow * tileWidth;
        int sy = tileIndex / tilesPerRow * tileHeight;

        drawTransformedImage( g, image, sx, sy, tileWidth, tileHeight, transform, x, y );
    }

    /**
     * TRANS_NONE takes the direct drawImage path with no clip change; any other transform draws
     * the whole image through drawTransformedImage, which also puts the clip back through
     * ClipState.
     */
    public static void
    drawImageMode( Graphics graphics, Image image, int x, int y, int transform )
    {
        if ( transform == Sprite.TRANS_NONE )
        {
            graphics.drawImage( image, x, y, DrawUtils.anchor );
        }
        else
        {
            drawTransformedImage( graphics, image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y );
        }
    }

    /**
     * Adds min to |nextInt()| mod (max - min); for example min 3 and max 7 take a remainder mod 4
     * and give 3 to 6. An empty or reversed range returns -1 instead.
     */
    public static int
    randomInRange( int min, int max )
    {
        if ( max <= min )
        {
            return -1;
        }
        else
        {
            return min + Math.abs( DrawUtils.random.nextInt() ) % ( max - min );
        }
    }

    public static int
    randomBelow( int range, boolean nonNegative )
    {
        // A zero range returns 0 rather than dividing by zero.
        if ( range != 0 )
        {
            // With nonNegative true, the unsigned shift clears the sign bit, so the result is in [0,
            // range). With nonNegative false, the result can be negative.
            return ( DrawUtils.random.nextInt() >>> ( nonNegative ? 1 : 0 ) ) % range;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Splits on every occurrence of delimiter and keeps empty pieces: "a,,b" gives "a", "", "b",
     * and a trailing delimiter adds a final empty string. Text with no delimiter comes back as a
     * one-element array.
     */
    public static String[]
    splitString( String text, char delimiter )
    {
        int start = 0;
        Vector tokens = new Vector();
        
        while ( true )
        {
            int pos = text.indexOf( delimiter, start );
            
            if ( pos == -1 )
            {
                // The piece after the last delimiter is always added before returning, so the
                // result is never an empty array.
                tokens.addElement( text.substring( start ) );
                String[] result = new String[tokens.size()];
                tokens.copyInto( result );
                return result;
            }
            
            tokens.addElement( text.substring( start, pos ) );
            start = pos + 1;
        }
    }

    /**
     * Empty input returns null rather than an empty array. Each piece goes to Short.parseShort, so
     * an empty piece such as the middle one in "1,,2", or a value outside the short range, throws
     * NumberFormatException.
     */
    public static short[]
    splitToShorts( String input, char delimiter )
    {
        if ( input.length() > 0 )
        {
            String[] parts = DrawUtils.splitString( input, delimiter );
            short[] result = new short[parts.length];

            for ( int index = 0; index < result.length; ++index )
            {
                result[index] = Short.parseShort( parts[index] );
            }

            return result;
        }
        else
        {
            return null;
        }
    }

    /**
     * Parses like splitToShorts but into bytes, and a single value is repeated into five slots:
     * "3" gives {3,3,3,3,3} while "1,2" gives {1,2}. Empty input returns null.
     */
    public static byte[]
    splitToBytes( String input, char delimiter )
    {
        if ( input.length() > 0 )
        {
            String[] parts = DrawUtils.splitString( input, delimiter );
            byte[] result;

            if ( parts.length == 1 )
            {
                result = new byte[5];

                for ( int index = 0; index < 5; ++index )
                {
                    result[index] = Byte.parseByte( parts[0] );
                }
            }
            else
            {
                result = new byte[parts.length];

                for ( int index = 0; index < result.length; ++index )
                {
                    result[index] = Byte.parseByte( parts[index] );
                }
            }

            return result;
        }
        else
        {
            return null;
        }
    }

    /**
     * Draws the optional outline first and then the text on top in textColor. A negative
     * outlineColor skips the outline. Style 1 draws four copies shifted one pixel up, down, left
     * and right; style 2 draws one copy shifted right and down as a shadow; other styles draw
     * none. The graphics colour is left at textColor.
     */
    public static void
    drawOutlinedString( Graphics graphics, String text, int x, int y, int textColor, int outlineColor, byte style )
    {
        if ( outlineColor >= 0 )
        {
            graphics.setColor( outlineColor );
            if ( style == 1 )
            {
                graphics.drawString( text, x, y - 1, DrawUtils.anchor );
                graphics.drawString( text, x, y + 1, DrawUtils.anchor );
                graphics.drawString( text, x - 1, y, DrawUtils.anchor );
                graphics.drawString( text, x + 1, y, DrawUtils.anchor );
            }
            else if ( style == 2 )
            {
                graphics.drawString( text, x + 1, y + 1, DrawUtils.anchor );
            }
        }

        // Drawn last so the main text covers the centre of the outline copies.
        graphics.setColor( textColor );
        graphics.drawString( text, x, y, DrawUtils.anchor );
    }

    /**
     * Unlike most helpers here it uses the caller's anchor rather than DrawUtils.anchor, and it
     * leaves the colour set.
     */
    public static void
    drawColoredString( Graphics graphics, String text, int x, int y, int color, int anchor )
    {
        graphics.setColor( color );
        graphics.drawString( text, x, y, anchor );
    }

    /**
     * Draws two fixed tiles, 10 and 11, then the decimal digits of |value|, each charWidth wide
     * from row 0 via drawClippedTile. Values of 1 to 6 digits are handled; 1000000 or more draws
     * only the two leading tiles. Example: value -1234 draws tiles 10 and 11, then 1, 2, 3, 4
     * starting two cells right of x.
     */
    public static void
    drawNumberImages( Graphics graphics, Image image, int x, int y, int charWidth, int charHeight, int value )
    {
        // 绘制前缀图块（索引 10、11）
        for ( int i = 0; i < 2; ++i )
        {
            DrawUtils.drawClippedTile( image, 10 + i, x + i * charWidth, y, charWidth, charHeight, 0, graphics );
        }

        // Digits start after the two prefix cells.
        int startX = x + charWidth * 2;

        // 绘制数字
        if ( value < 0 )
        {
            // Only the magnitude is shown; no minus tile is drawn.
            value = -value;
        }

        // Each branch fills exactly as many cells as the number has digits, left-aligned at
        // startX, so the drawn width grows with the value.
        if ( value < 10 )
        {
            DrawUtils.drawClippedTile( image, value, startX, y, charWidth, charHeight, 0, graphics );
        }
        else if ( value >= 10 && value < 100 )
        {
            DrawUtils.drawClippedTile( image, value / 10, startX, y, charWidth, charHeight, 0, graphics );
            DrawUtils.drawClippedTile( image, value % 10, startX + charWidth, y, charWidth, charHeight, 0, graphics );
        }
        else if ( value >= 100 && value < 1000 )
        {
            DrawUtils.drawClippedTile( image, value / 100, startX, y, charWidth, charHeight, 0, graphics );
            DrawUtils.drawClippedTile( image, value % 100 / 10, startX + charWidth, y, charWidth, charHeight, 0, graphics );
            DrawUtils.drawClippedTile( image, value % 100 % 10, startX + charWidth * 2, y, charWidth, charHeight, 0, graphics );
        }
        else if ( value >= 1000 && value < 10000 )
        {
            DrawUtils.drawClippedTile( image, value / 1000, startX, y, charWidth, charHeight, 0, graphics );
            DrawUtils.drawClippedTile( image, value % 1000 / 100, startX + charWidth, y, charWidth, charHeight, 0, graphics );
            // value % 100 / 10 gives the tens digit directly, as the hundreds place does not
            // affect it: 4567 % 100 = 67, and 67 / 10 = 6.
            DrawUtils.drawClippedTile( image, value % 100 / 10, startX + charWidth * 2, y, charWidth, charHeight, 0, graphics );
            DrawUtils.drawClippedTile( image, value % 1000 % 100 % 10, startX + charWidth * 3, y, charWidth, charHeight, 0, graphics );
        }
        else if ( value >= 10000 && value < 100000 )
        {
            DrawUtils.drawClippedTile( image, value / 10000, startX, y, charWidth, charHeight, 0, graphics );
            DrawUtils.drawClippedTile( image, value % 10000 / 1000, startX + charWidth, y, charWidth, charHeight, 0, graphics );
            DrawUtils.drawClippedTile( image, value % 1000 / 100, startX + charWidth * 2, y, charWidth, charHeight, 0, graphics );
            DrawUtils.drawClippedTile( image, value % 100 / 10, startX + charWidth * 3, y, charWidth, charHeight, 0, graphics );
            DrawUtils.drawClippedTile( image, value % 10000 % 1000 % 100 % 10, startX + charWidth * 4, y, charWidth, charHeight, 0, graphics );
        }
        else if ( value >= 100000 && value < 1000000 )
        {
            DrawUtils.drawClippedTile( image, ( value / 100000 ), startX, y, charWidth, charHeight, 0, graphics );
            DrawUtils.drawClippedTile( image, ( value % 100000 / 10000 ), startX + charWidth, y, charWidth, charHeight, 0, graphics );
            DrawUtils.drawClippedTile( image, ( value % 10000 / 1000 ), startX + charWidth * 2, y, charWidth, charHeight, 0, graphics );
            DrawUtils.drawClippedTile( image, ( value % 1000 / 100 ), startX + charWidth * 3, y, charWidth, charHeight, 0, graphics );
            DrawUtils.drawClippedTile( image, ( value % 100 / 10 ), startX + charWidth * 4, y, charWidth, charHeight, 0, graphics );
            DrawUtils.drawClippedTile( image, ( value % 100000 % 10000 % 1000 % 100 % 10 ), startX + charWidth * 5, y, charWidth, charHeight, 0, graphics );
        }
    }

    /**
     * Builds a framed box of width×height at (x, y) from a texture: a 5-pixel border on every side
     * and an inner area filled with 16×16 pieces taken from the texture at (16, 16). The inner
     * size is split into whole 16-pixel cells plus a remainder. For example width 60 gives an
     * inner width of 50, three cells and 2 left over. Each edge and the centre draw the whole
     * cells and then a remainder-sized piece. Sources read up to 16 pixels from (16, 16), so the
     * texture must be at least 32×32 or drawRegion throws.
     */
    public static void
    drawNinePatch( Graphics graphics, Image image, int x, int y, int width, int height )
    {
        final int CELL_SIZE = 16;
        final int BORDER = 5;

        int innerWidth = width - BORDER * 2;
        int innerHeight = height - BORDER * 2;
        int tilesH = innerWidth / CELL_SIZE;
        int tilesV = innerHeight / CELL_SIZE;
        int remainderH = innerWidth % CELL_SIZE;
        int remainderV = innerHeight % CELL_SIZE;
        int halfImgW = image.getWidth() / 2;
        int halfImgH = image.getHeight() / 2;

        // Top corners take the top-left and top-right quarters of the texture; bottom corners take
        // only 5×5 squares from its lower corners. Edge and centre pieces drawn later can paint
        // over any part of a top corner beyond the 5-pixel border.
        graphics.drawRegion( image, 0, 0, halfImgW, halfImgH, Sprite.TRANS_NONE, x, y, 0 );
        graphics.drawRegion( image, halfImgW, 0, halfImgW, halfImgH, Sprite.TRANS_NONE, x + width - halfImgW, y, 0 );
        graphics.drawRegion( image, 0, image.getHeight() - BORDER, BORDER, BORDER, Sprite.TRANS_NONE, x, y + height - BORDER, 0 );
        graphics.drawRegion( image, image.getWidth() - BORDER, image.getHeight() - BORDER, BORDER, BORDER, Sprite.TRANS_NONE, x + width - BORDER, y + height - BORDER, 0 );

        int i = 0;
        // The break at the top makes this loop run like a while loop, so no top or bottom edge
        // cells are drawn when tilesH is 0.
        do
        {
            if ( i >= tilesH )
            {
                break;
            }

            // Edge cells come from a 16-pixel span starting 2 pixels left of the texture's
            // horizontal middle, 5 pixels tall, taken from its top and bottom rows.
            graphics.drawRegion( image, halfImgW + 3 - 5, 0, CELL_SIZE, BORDER, Sprite.TRANS_NONE, x + BORDER + i * CELL_SIZE, y, 0 );
            graphics.drawRegion( image, halfImgW + 3 - 5, image.getHeight() - BORDER, CELL_SIZE, BORDER, Sprite.TRANS_NONE, x + BORDER + i * CELL_SIZE, y + height - BORDER, 0 );
            // Each pass also draws the partial-height strip of the centre below the last full row,
            // in this column.
            graphics.drawRegion( image, 16, 16, CELL_SIZE, remainderV, Sprite.TRANS_NONE, x + BORDER + i * CELL_SIZE, y + BORDER + tilesV * CELL_SIZE, 0 );

            ++i;
        } while ( true );

        // Leftover width of the top and bottom edges after the whole cells.
        graphics.drawRegion( image, 16, 0, remainderH, BORDER, Sprite.TRANS_NONE, x + BORDER + tilesH * CELL_SIZE, y, 0 );
        graphics.drawRegion( image, 16, image.getHeight() - BORDER, remainderH, BORDER, Sprite.TRANS_NONE, x + BORDER + tilesH * CELL_SIZE, y + height - BORDER, 0 );

        // Left and right edges tile downwards from the texture's vertical middle; each pass also
        // fills the leftover-width strip at the right end of that centre row.
        for ( i = 0; i < tilesV; ++i )
        {
            graphics.drawRegion( image, 0, halfImgH, BORDER, CELL_SIZE, Sprite.TRANS_NONE, x, y + BORDER + i * CELL_SIZE, 0 );
            graphics.drawRegion( image, image.getWidth() - BORDER, halfImgH, BORDER, CELL_SIZE, Sprite.TRANS_NONE, x + width - BORDER, y + BORDER + i * CELL_SIZE, 0 );
            graphics.drawRegion( image, 16, 16, remainderH, CELL_SIZE, Sprite.TRANS_NONE, x + BORDER + tilesH * CELL_SIZE, y + BORDER + i * CELL_SIZE, 0 );
        }

        // Leftover height of the left and right edges below the last whole cell.
        graphics.drawRegion( image, 0, halfImgH, BORDER, remainderV, Sprite.TRANS_NONE, x, y + BORDER + tilesV * CELL_SIZE, 0 );
        graphics.drawRegion( image, image.getWidth() - BORDER, halfImgH, BORDER, remainderV, Sprite.TRANS_NONE, x + width - BORDER, y + BORDER + tilesV * CELL_SIZE, 0 );

        // The piece of the centre where both leftovers meet, at the lower right; with either
        // leftover 0 it would have no area.
        if ( remainderV != 0 && remainderH != 0 )
        {
            graphics.drawRegion( image, 16, 16, remainderH, remainderV, Sprite.TRANS_NONE, x + width - BORDER - remainderH, y + height - BORDER - remainderV, 0 );
        }

        // Full 16×16 centre cells, tilesH by tilesV, all from texture (16, 16).
        for ( i = 0; i < tilesH; ++i )
        {
            for ( int j = 0; j < tilesV; ++j )
            {
                graphics.drawRegion( image, 16, 16, CELL_SIZE, CELL_SIZE, Sprite.TRANS_NONE, x + BORDER + i * CELL_SIZE, y + BORDER + j * CELL_SIZE, 0 );
            }
        }
    }

    /**
     * Draws text from a bitmap strip of equal-width cells: characters '0' to '9' use cells 0 to 9
     * and '/' uses cell 10, placed charWidth+gap apart. Example: charWidth 8, gap 1 and text "3/4"
     * put cell 3 at x, cell 10 at x+9 and cell 4 at x+18.
     */
    public static void
    drawDigits( Graphics graphics, Image image, String text, int x, int y, int charWidth, int gap )
    {
        String s = null;

        for ( int i = 0, charCode = 0; i < text.length(); ++i )
        {
            s = text.substring( i, i + 1 );
            // For a one-character String, hashCode equals that character's code, so this yields
            // the char value.
            charCode = s.hashCode();
            int index = 0;

            if ( charCode == '/' )
            {
                index = 10;
            }
            else
            {
                // Subtracting 48, the code of '0', turns '0' to '9' into 0 to 9.
                index = charCode - 48;
            }

            int posX = i * ( charWidth + gap ) + x;
            // Clip to one cell and shift the strip left by index cells so only that glyph shows;
            // the clip is put back through ClipState after each character.
            graphics.setClip( posX, y, charWidth, image.getHeight() );
            graphics.drawImage( image, posX - index * charWidth, y, DrawUtils.anchor );

            ClipState.applyClip( graphics );
        }
    }

    /**
     * Draws a sign cell and then the decimal digits of |value| from one strip in row 0. Cell 0 is
     * drawn for zero or positive values, cell 1 for negative ones, and cells 2 to 11 hold the
     * digits 0 to 9. The sign sits charWidth*4/3 left of x and the digits start at x. Example: -45
     * with charWidth 9 draws cell 1 at x-12, then cells 6 and 7 at x and x+9. Up to six digits are
     * handled.
     */
    public static void
    drawSignedNumber( Graphics graphics, Image image, int x, int y, int charWidth, int charHeight, int value, boolean flag )
    {
        final int cellIndex = 0;
        final int signIndex = 1;
        final int digitIndex = 2;

        int absoluteValue = value;
        int tileRow = 0;

        if ( flag )
        {            tileRow = 0;        }

        
        // 绘制正负号
        if ( absoluteValue < 0 )
        {
            absoluteValue = -absoluteValue;
            drawClippedTile( image, signIndex, x - charWidth * 4 / 3, y, charWidth, charHeight, 0, graphics );
        }
        else
        {
            drawClippedTile( image, cellIndex, x - charWidth * 4 / 3, y, charWidth, charHeight, 0, graphics );
        }

        // 绘制数字
        if ( absoluteValue < 10 )
        {
            // digitIndex moves each digit past the two sign cells, so digit d uses cell d+2.
            drawClippedTile( image, absoluteValue + digitIndex, x, y, charWidth, charHeight, tileRow, graphics );
        }
        else if ( absoluteValue >= 10 && absoluteValue < 100 )
        {
            drawClippedTile( image, absoluteValue / 10 + digitIndex, x, y, charWidth, charHeight, tileRow, graphics );
            drawClippedTile( image, absoluteValue % 10 + digitIndex, x + charWidth, y, charWidth, charHeight, tileRow, graphics );
        }
        else if ( absoluteValue >= 100 && absoluteValue < 1000 )
        {
            drawClippedTile( image, absoluteValue / 100 + digitIndex, x, y, charWidth, charHeight, tileRow, graphics );
            drawClippedTile( image, absoluteValue % 100 / 10 + digitIndex, x + charWidth, y, charWidth, charHeight, tileRow, graphics );
            drawClippedTile( image, absoluteValue % 100 % 10 + digitIndex, x + charWidth * 2, y, charWidth, charHeight, tileRow, graphics );
        }
        else if ( absoluteValue >= 1000 && absoluteValue < 10000 )
        {
            drawClippedTile( image, absoluteValue / 1000 + digitIndex, x, y, charWidth, charHeight, tileRow, graphics );
            drawClippedTile( image, absoluteValue % 1000 / 100 + digitIndex, x + charWidth, y, charWidth, charHeight, tileRow, graphics );
            drawClippedTile( image, absoluteValue % 100 / 10 + digitIndex, x + charWidth * 2, y, charWidth, charHeight, tileRow, graphics );
            drawClippedTile( image, absoluteValue % 1000 % 100 % 10 + digitIndex, x + charWidth * 3, y, charWidth, charHeight, tileRow, graphics );
        }
        else if ( absoluteValue >= 10000 && absoluteValue < 100000 )
        {
            drawClippedTile( image, absoluteValue / 10000 + digitIndex, x, y, charWidth, charHeight, tileRow, graphics );
            drawClippedTile( image, absoluteValue % 10000 / 1000 + digitIndex, x + charWidth, y, charWidth, charHeight, tileRow, graphics );
            drawClippedTile( image, absoluteValue % 1000 / 100 + digitIndex, x + charWidth * 2, y, charWidth, charHeight, tileRow, graphics );
            drawClippedTile( image, absoluteValue % 100 / 10 + digitIndex, x + charWidth * 3, y, charWidth, charHeight, tileRow, graphics );
            drawClippedTile( image, absoluteValue % 10000 % 1000 % 100 % 10 + digitIndex, x + charWidth * 4, y, charWidth, charHeight, tileRow, graphics );
        }
        else if ( absoluteValue >= 100000 && absoluteValue < 1000000 )
        {
            drawClippedTile( image, absoluteValue / 100000 + digitIndex, x, y, charWidth, charHeight, tileRow, graphics );
            drawClippedTile( image, absoluteValue % 100000 / 10000 + digitIndex, x + charWidth, y, charWidth, charHeight, tileRow, graphics );
            drawClippedTile( image, absoluteValue % 10000 / 1000 + digitIndex, x + charWidth * 2, y, charWidth, charHeight, tileRow, graphics );
            drawClippedTile( image, absoluteValue % 1000 / 100 + digitIndex, x + charWidth * 3, y, charWidth, charHeight, tileRow, graphics );
            drawClippedTile( image, absoluteValue % 100 / 10 + digitIndex, x + charWidth * 4, y, charWidth, charHeight, tileRow, graphics );
            drawClippedTile( image, absoluteValue % 100000 % 10000 % 1000 % 100 % 10 + digitIndex, x + charWidth * 5, y, charWidth, charHeight, tileRow, graphics );
        }
    }

    /**
     * Shows cell tileIndex of a horizontal strip, in the given row, by clipping to one cell.
     * Afterwards the clip keeps its old origin but its size becomes the full screen, not the old
     * clip size.
     */
    public static void drawClippedTile( Image image, int tileIndex, int x, int y, int tileWidth, int tileHeight, int row, Graphics g )
    {
        // Same value the static block gives DrawUtils.anchor; this method uses its local copy
        // rather than that field.
        final int anchor = 20;

        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        g.setClip( x, y, tileWidth, tileHeight );
        // Shifting the strip left by tileIndex cells and up by row cells puts the wanted cell
        // under the clip: tileIndex 3, row 1 and a 10×12 cell draw the image at (x-30, y-12).
        g.drawImage( image, x - tileIndex * tileWidth, y - row * tileHeight, anchor );
        g.setClip( oldClipX, oldClipY, GameController.screenWidth, GameController.screenHeight );
    }

    public static void
    reset()
    {
    }

    /**
     * Each Rect's x and y are added to its owner's position before the two boxes are tested.
     */
    public static boolean
    rectsOverlap( int ox, int oy, Rect rectA, int bx, int by, Rect rectB )
    {
        return DrawUtils.rectsIntersect( ox + rectA.x, oy + rectA.y, rectA.width, rectA.height, bx + rectB.x, by + rectB.y, rectB.width, rectB.height );
    }

    /**
     * Boxes whose edges just touch count as overlapping, since only strict gaps return false:
     * (0,0,10,10) and (10,0,5,5) give true.
     */
    public static boolean
    rectsIntersect( int ax, int ay, int awidth, int aheight, int bx, int by, int bwidth, int bheight )
    {
        if ( by + bheight < ay || by > ay + aheight || bx + bwidth < ax || bx > ax + awidth )
        {
            return false;
        }

        return true;
    }

    /**
     * Reads to end of stream in 64-byte chunks and returns everything read. It also closes
     * inputStream, so callers must not use that stream afterwards.
     */
    public static byte[]
    readStream( InputStream inputStream )
    throws IOException
    {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        int bytesRead = 0;
        byte[] buffer = new byte[64];

        while ( ( bytesRead = inputStream.read( buffer ) ) != -1 )
        {
            byteOutputStream.write( buffer, 0, bytesRead );
        }

        byte[] result = byteOutputStream.toByteArray();
        byteOutputStream.close();
        inputStream.close();
        return result;
    }

    /**
     * Returns the FrameSet cached under spriteKey, creating it through FrameSet.loadFromResource
     * and caching it on first use. A cached set whose images are null gets them reloaded from
     * resourcePaths. Each image loads through loadCachedImage, so images shared between sets come
     * from the same cache.
     */
    public static FrameSet
    loadCachedSprite( String spriteKey, String[] resourcePaths )
    {
        FrameSet spriteSet = null;
        
        if ( GameConstants.cache.containsKey( spriteKey ) )
        {
            spriteSet = (FrameSet)GameConstants.cache.get( spriteKey );
            
            if ( spriteSet.images == null )
            {
                spriteSet.images = new Image[resourcePaths.length];
                
                for ( int index = 0; index < resourcePaths.length; ++index )
                {
                    // The switch is on a constant, so every image takes case 2 and loads as type
                    // 5.
                    switch ( 2 )
                    {
                    case 1:
                        spriteSet.images[index] = loadCachedImage( resourcePaths[index], (byte)4 );
                        break;
                    case 2:
                        spriteSet.images[index] = loadCachedImage( resourcePaths[index], (byte)5 );
                    }
                }
            }
        }
        else
        {
            spriteSet = FrameSet.loadFromResource( spriteKey, resourcePaths );
            GameConstants.cache.put( spriteKey, spriteSet );
        }
        
        return spriteSet;
    }

    /**
     * Builds the resource path from the type: types 0, 3 and 5 add GameConstants.pExtension, type
     * 4 adds pngExtension. The image is decoded without caching. Other types leave the path null
     * and get null back from createImageByType. Any exception prints the path and stack trace and
     * yields a blank 2×2 image instead of propagating.
     */
    public static Image
    loadImageByType( String imagePath, byte imageType )
    {
        String imgPath = null;

        try
        {
            switch ( imageType )
            {
            case 0:
            case 3:
            case 5:
                imgPath = GameConstants.pngPath + imagePath + GameConstants.pExtension;
                break;
            case 4:
                imgPath = GameConstants.pngPath + imagePath + GameConstants.pngExtension;
                break;
            default:
                break;
            }

            return DrawUtils.createImageByType( imgPath, imageType );
        }
        catch ( Exception e )
        {
            System.out.println( "错误  imgPath  " + imgPath );
            e.printStackTrace();
            return Image.createImage( 2, 2 );
        }
    }

    /**
     * Follows the same path rules as loadImageByType, but keeps the decoded image in
     * GameConstants.cache keyed by its full path, so later calls for that path return the same
     * Image object. A failure is not cached: it prints the path, returns a fresh 2×2 image, and
     * the next call tries again.
     */
    public static Image
    loadCachedImage( String imagePath, byte imageType )
    {
        Image result = null;
        String imgPath = null;

        try
        {
            switch ( imageType )
            {
            case 0:
            case 3:
            case 5:
                imgPath = GameConstants.pngPath + imagePath + GameConstants.pExtension;
                break;
            case 4:
                imgPath = GameConstants.pngPath + imagePath + GameConstants.pngExtension;
                break;
            default:
                break;
            }

            if ( GameConstants.cache.containsKey( imgPath ) )
            {
                result = (Image)GameConstants.cache.get( imgPath );
            }
            else
            {
                result = DrawUtils.createImageByType( imgPath, imageType );
                GameConstants.cache.put( imgPath, result );
            }

            return result;
        }
        catch ( Exception e )
        {
            System.out.println( "错误  imgPath  " + imgPath );
            e.printStackTrace();
            return Image.createImage( 2, 2 );
        }
    }

    /**
     * Types 0, 3 and 5 use the block-reversed resource format read by loadImageFromResource; type
     * 4 is an ordinary image file decoded by Image.createImage; other types give null.
     */
    private static Image
    createImageByType( String imgPath, byte imageType )
    throws IOException
    {
        switch ( imageType )
        {
        case 0:
        case 3:
        case 5:
            return DrawUtils.loadImageFromResource( imgPath );
        case 4:
            return Image.createImage( imgPath );
        default:
            return null;
        }
    }

    /**
     * Reads a 4-byte big-endian data length, then fills a buffer laid out as pngHeader, data,
     * pngTrailer. The data is stored last piece first: the short remainder comes first in the
     * stream and goes to the end of the data area, then the 100-byte blocks fill backwards.
     * Example: length 250 reads 50 bytes into data positions 200 to 249, then 100 into 100 to 199,
     * then 100 into 0 to 99.
     */
    public static Image
    loadImageFromResource( String imagePath )
    {
        DataInputStream inputStream = null;
        byte[] pngData = null;
        
        try
        {
            // 资源格式：4字节长度 + 倒序存放的100字节数据块，补上PNG文件头尾后解码
            inputStream = new DataInputStream( "".getClass().getResourceAsStream( imagePath ) );
            
            byte[] lengthBytes = new byte[4];
            inputStream.readFully( lengthBytes );
            
            int pieceLength = ( ( lengthBytes[0] & 0xFF ) << 24 )
                            + ( ( lengthBytes[1] & 0xFF ) << 16 )
                            + ( ( lengthBytes[2] & 0xFF ) << 8 )
                            + ( lengthBytes[3] & 0xFF );
            
            // Header and trailer are copied in before reading; the data then fills exactly the gap
            // between them.
            pngData = new byte[ DrawUtils.pngHeader.length + pieceLength + DrawUtils.pngTrailer.length ];
            
            System.arraycopy( DrawUtils.pngHeader, 0, pngData, 0, DrawUtils.pngHeader.length );
            System.arraycopy( DrawUtils.pngTrailer, 0, pngData, pngData.length - DrawUtils.pngTrailer.length, DrawUtils.pngTrailer.length );
            
            int blockCount = pieceLength / 100;
            int remainder = pieceLength % 100;
            int offset = DrawUtils.pngHeader.length + pieceLength;
            
            if ( remainder != 0 )
            {
                offset -= remainder;
                inputStream.readFully( pngData, offset, remainder );
            }
            
            for ( int index = blockCount - 1; index >= 0; --index )
            {
                offset -= 100;
                inputStream.readFully( pngData, offset, 100 );
            }
            
            inputStream.close();
            inputStream = null;
            
            return Image.createImage( pngData, 0, pngData.length );
        }
        catch ( Throwable thrown )
        {
            // sneakyThrow rethrows any failure, checked or not, without this method declaring it;
            // the throw keyword only lets the compiler see that the method ends here.
            throw DrawUtils.sneakyThrow( thrown );
        }
    }

    /**
     * Fills a rectangle in color and restores the previous colour afterwards. The clip is then set
     * to the whole screen from GameController, not back to its earlier value.
     */
    public static void
    fillRectColor( Graphics g, int x, int y, int width, int height, int color )
    {
        int prevColor = g.getColor();
        g.setColor( color );
        g.setClip( x, y, width, height );
        g.fillRect( x, y, width, height );
        g.setColor( prevColor );
        g.setClip( 0, 0, GameController.screenWidth, GameController.screenHeight );
    }

    /**
     * Fills the panel with a solid background and frames it with drawNinePatch. When decoration is
     * given, it is copied into the four corners: mirrored at top left, plain at top right, turned
     * 180° at bottom left and flipped vertically at bottom right.
     */
    public static void
    drawPanel( Graphics graphics, Image texture, Image decoration, int x, int y, int panelWidth, int panelHeight )
    {
        int tileWidth = 16;
        int tileHeight = 16;
        // Right and bottom decorations align to whole 16-pixel cells: panelWidth 100 gives 6
        // cells, so the top-right decoration ends at x+96, not x+100.
        int cellsAcross = panelWidth / tileWidth;
        int cellsDown = panelHeight / tileHeight;

        int bgColor = 0x534741;

        DrawUtils.fillRectColor( graphics, x, y, panelWidth, panelHeight, bgColor );
        DrawUtils.drawNinePatch( graphics, texture, x, y, panelWidth, panelHeight );

        if ( decoration != null )
        {
            DrawUtils.drawTransformedImage( graphics, decoration, 0, 0, decoration.getWidth(), decoration.getHeight(), Sprite.TRANS_MIRROR, x, y );
            DrawUtils.drawImageMode( graphics, decoration, x + cellsAcross * tileWidth - decoration.getWidth(), y, Sprite.TRANS_NONE );
            DrawUtils.drawTransformedImage( graphics, decoration, 0, 0, decoration.getWidth(), decoration.getHeight(), Sprite.TRANS_ROT180, x, y + cellsDown * tileHeight - decoration.getHeight() );
            DrawUtils.drawTransformedImage( graphics, decoration, 0, 0, decoration.getWidth(), decoration.getHeight(), Sprite.TRANS_MIRROR_ROT180, x + cellsAcross * tileWidth - decoration.getWidth(), y + cellsDown * tileHeight - decoration.getHeight() );
        }
    }

    /**
     * Breaks each string into lines no wider than width in font and returns all lines in order.
     * Each element of texts is overwritten with its last line, so the caller's array is changed.
     */
    public static String[]
    wrapText( String[] texts, int width, Font font )
    {
        String[] rest = null;
        Vector result = new Vector();

        for ( int i = 0; i < texts.length; )
        {
            int index;

            // findWrapIndex returns 0 once the rest fits, which ends the loop; otherwise it
            // returns at least 1, so each pass removes at least one character.
            while ( ( index = DrawUtils.findWrapIndex( texts[i], font, width ) ) != 0 )
            {
                result.addElement( texts[i].substring( 0, index ) );
                texts[i] = texts[i].substring( index, texts[i].length() );
            }

            result.addElement( texts[i] );
            ++i;
        }

        String[] finalResult = new String[result.size()];

        for ( int i = 0; i < result.size(); ++i )
        {
            finalResult[i] = result.elementAt( i ).toString();
        }

        return finalResult;
    }

    /**
     * Returns the index of the first character that pushes the running width past width, or 1 if
     * the first character alone does so; 0 means the whole text fits. Example: with width 20 and
     * 6-pixel characters, "abcdef" overflows at index 3 (24 > 20), so the line is "abc".
     */
    private static int
    findWrapIndex( String text, Font font, int width )
    {
        int lastIndex = 0;
        int lineWidth = 0;

        for ( int i = 0; i < text.length(); ++i )
        {
            lineWidth += font.charWidth( text.charAt( i ) );

            if ( lineWidth > width )
            {
                return lastIndex + 1;
            }

            lastIndex = i;
        }

        return 0;
    }

    /**
     * Cuts text into pieces of maxWidth/charWidth characters, with the last piece holding what is
     * left; for example 10 characters with 4 per piece give lengths 4, 4 and 2. Null gives null.
     * maxWidth must be at least charWidth, else maxChars is 0 and the modulo divides by zero.
     */
    public static String[]
    splitByWidth( String text, int maxWidth, int charWidth )
    {
        if ( null == text )
        {
            return null;
        }
        else
        {
            int maxChars = maxWidth / charWidth;
            int yIndex = 0;
            int i = 0;

            if ( text.length() % maxChars == 0 )
            {
                i = text.length() / maxChars;
            }
            else
            {
                i = text.length() / maxChars + 1;
            }

            String[] result = new String[i];

            for ( int index = 0; index < i; ++index )
            {
                if ( index < i - 1 )
                {
                    result[index] = text.substring( index * maxChars, ( index + 1 ) * maxChars );
                }
                else
                {
                    result[index] = text.substring( index * maxChars, text.length() );
                }
            }

            return result;
        }
    }

    /**
     * Throws thrown as T; because T is erased at run time the cast checks nothing, so a checked
     * exception reaches callers that do not declare it. The RuntimeException return type only lets
     * callers write throw in front of the call.
     */
    private static < T extends Throwable > RuntimeException
    sneakyThrow( Throwable thrown )
    throws T
    {
        throw (T)thrown;
    }

    /**
     * Runs once at class load, so anchor, the byte arrays and the generator are set before any
     * helper runs; init is called after random is seeded.
     */
    static
    {
        DrawUtils.cellSize = 20;
        DrawUtils.anchor = 20;
        pngHeader = new byte[] {
                ( byte )( 0x89 ), ( byte )( 0x50 ), ( byte )( 0x4E ), ( byte )( 0x47 ), ( byte )( 0x0D ), ( byte )( 0x0A ), ( byte )( 0x1A ), ( byte )( 0x0A ), ( byte )( 0x00 ), ( byte )( 0x00 ), ( byte )( 0x00 ), ( byte )( 0x0D ), ( byte )( 0x49 ), ( byte )( 0x48 ), ( byte )( 0x44 ), ( byte )( 0x52 )
        };
        pngTrailer = new byte[] {
                ( byte )( 0x00 ), ( byte )( 0x00 ), ( byte )( 0x00 ), ( byte )( 0x00 ), ( byte )( 0x49 ), ( byte )( 0x45 ), ( byte )( 0x4E ), ( byte )( 0x44 ), ( byte )( 0xAE ), ( byte )( 0x42 ), ( byte )( 0x60 ), ( byte )( 0x82 )
        };

        DrawUtils.counter = 0;
        DrawUtils.random = new Random( System.currentTimeMillis() );

        DrawUtils.init();
        DrawUtils.frameTick = 0;
    }
}
