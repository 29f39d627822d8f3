/*
 * Parses a packed binary animation description into part rectangles, frames and clips, loads one
 * image per entry of imageFiles, and paints a frame by copying each of its parts out of its
 * group's image. loadFromResource reads and decompresses a resource, loadFromBytes wraps the bytes
 * in a stream, and readFrom decodes fields in a fixed order. Nothing in the data marks where a
 * section starts, so that order must match the data exactly. paintFrame expects images[g] to hold
 * the image for part group g, so imageFiles must be listed in group order. After releaseImages,
 * paintFrame draws nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameSet
{
    /**
     * Read from a signed byte, so a stored value above 127 comes out negative; the array
     * allocation then fails and readFrom returns null.
     */
    public int groupCount;
    public int[] partCounts;
    /**
     * parts[g][i] is the source rectangle of part i inside images[g]; x and y are signed shorts,
     * width and height unsigned bytes (0 to 255).
     */
    public Rect[][] parts;
    public int frameCount;
    public AnimationFrame[] frames;
    public int clipCount;
    /**
     * Each clip keeps only the first of the three shorts stored per entry, plus the ready flag
     * read after its entries.
     */
    public IntBuffer[] clips;
    /**
     * Read from two unsigned bytes; paintFrame takes its own originX and originY parameters, which
     * shadow these fields.
     */
    public int originX;
    public int originY;
    public Image[] images;
    /**
     * When true, paintFrame reflects each part's x offset about the origin.
     */
    private boolean mirrored;

    /**
     * Hands the stream to readFrom and then closes it; the result is null whenever parsing failed.
     */
    public static FrameSet loadFromBytes(byte[] data, String[] imageFiles)
    {
        InputStream stream = new ByteArrayInputStream(data);
        if (stream != null)
        {
            FrameSet frame = readFrom(stream, imageFiles);
            try
            {
                stream.close();
                stream = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return frame;
        }
        else
        {
            return null;
        }
    }

    /**
     * Sections are read in this order: groups, frames, origin, clips. Any exception, such as an
     * EOFException from truncated data, is printed and yields null before any image is loaded.
     * imageFiles is used outside the try, so it must be non-null.
     */
    private static FrameSet readFrom(InputStream pStream, String[] imageFiles)
    {
        FrameSet framSet = new FrameSet();
        try
        {
            DataInputStream stream = new DataInputStream(pStream);

            // 读取组定义
            framSet.groupCount = stream.readByte();
            framSet.partCounts = new int[framSet.groupCount];
            framSet.parts = new Rect[framSet.groupCount][];
            for (int m = 0; m < framSet.groupCount; m++)
            {
                framSet.partCounts[m] = stream.readShort();
                framSet.parts[m] = new Rect[framSet.partCounts[m]];
                for (int n = 0; n < framSet.partCounts[m]; n++)
                {
                    framSet.parts[m][n] = new Rect();
                    framSet.parts[m][n].x = stream.readShort();
                    framSet.parts[m][n].y = stream.readShort();
                    framSet.parts[m][n].width = (0xFF & stream.readByte());
                    framSet.parts[m][n].height = (0xFF & stream.readByte());
                }
            }

            // 读取帧定义
            framSet.frameCount = stream.readShort();
            framSet.frames = new AnimationFrame[framSet.frameCount];
            for (int m = 0; m < framSet.frameCount; m++)
            {
                // Unsigned byte, so a frame holds at most 255 parts.
                int partCount = 0xFF & stream.readByte();
                framSet.frames[m] = new AnimationFrame(partCount);

                AnimationFrame frame = framSet.frames[m];
                for (int n = 0; n < frame.partCount; n++)
                {
                    frame.partGroups[n] = (0xFF & stream.readByte());
                    frame.partIndexes[n] = stream.readShort();
                    frame.partFlips[n] = (0xFF & stream.readByte());
                    frame.partXs[n] = stream.readShort();
                    frame.partYs[n] = stream.readShort();
                }

                // bodyBounds is in the data only when this flag is set. attackBounds and hurtBounds always
                // follow, so this read order must match the file.
                frame.hasBounds = stream.readBoolean();
                if (frame.hasBounds)
                {
                    frame.bodyBounds.x = stream.readShort();
                    frame.bodyBounds.y = stream.readShort();
                    frame.bodyBounds.width = stream.readShort();
                    frame.bodyBounds.height = stream.readShort();
                }
                frame.attackBounds.x = stream.readShort();
                frame.attackBounds.y = stream.readShort();
                frame.attackBounds.width = stream.readShort();
                frame.attackBounds.height = stream.readShort();

                frame.hurtBounds.x = stream.readShort();
                frame.hurtBounds.y = stream.readShort();
                frame.hurtBounds.width = stream.readShort();
                frame.hurtBounds.height = stream.readShort();
            }

            // 读取原点和片段信息
            framSet.originX = 0xFF & stream.readByte();
            framSet.originY = 0xFF & stream.readByte();

            framSet.clipCount = stream.readShort();
            framSet.clips = new IntBuffer[framSet.clipCount];
            for (int m = 0; m < framSet.clipCount; m++)
            {
                // Clip length is an unsigned byte. Each entry takes three shorts, but only the
                // first is kept; the other two reads just advance the stream.
                framSet.clips[m] = new IntBuffer(0xFF & stream.readByte());
                IntBuffer buffer = framSet.clips[m];
                for (int t = 0; t < buffer.length; t++)
                {
                    buffer.values[t] = stream.readShort();
                    stream.readShort();
                    stream.readShort();
                }

                buffer.ready = stream.readBoolean();
            }

            stream.close();

            stream = null;

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        framSet.images = new Image[imageFiles.length];
        for (int m = 0; m < imageFiles.length; m++)
        {
            // Only case 2 can match, so every image is loaded through DrawUtils.loadCachedImage
            // with the argument 3.
            switch (2)
            {
            case 1:
                framSet.images[m] = DrawUtils.loadCachedImage(imageFiles[m], (byte)4);
                break;
            case 2:
                framSet.images[m] = DrawUtils.loadCachedImage(imageFiles[m], (byte)3);
                break;
            }
        }
        return framSet;
    }
    /**
     * Reads the whole resource, decompresses it with Decompressor, then parses it. resPath
     * resolves against the DrawUtils class, and any failure prints the path and returns null.
     */
    public static FrameSet loadFromResource(String resPath, String[] imageFiles)
    {
        try
        {
            return loadFromBytes(Decompressor.decompress(DrawUtils.readStream(new DrawUtils().getClass().getResourceAsStream(resPath))), imageFiles);
        }
        catch (Exception e)
        {
            System.out.println("资源错误   " + resPath);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Draws frame frameId with its origin at (originX, originY); a frameId outside 0 to
     * frameCount-1 throws ArrayIndexOutOfBoundsException.
     */
    public void paintFrame(Graphics g, int frameId, int originX, int originY)
    {
        AnimationFrame frm = frames[frameId];
        if (frm == null)
            return;

        if (images == null)
            return;
        for (int i = 0; i < frm.partCount; i++)
        {
            // partIndexes holds the part index within the group; partXs and partYs are the x and y
            // draw offsets. Indexes at or past the group's part count are skipped.
            int group = frm.partGroups[i];
            int index = frm.partIndexes[i];
            if (index < partCounts[group])
            {
                Rect part = parts[group][index];
                int partX = part.x;
                int partY = part.y;
                int partW = part.width;
                int partH = part.height;
                // partFlips is passed on as the transform argument of drawTransformedImage.
                int partTrans = frm.partFlips[i];
                int partX_off = frm.partXs[i];
                int partY_off = frm.partYs[i];
                if (this.mirrored)
                    partX_off = -(partX_off + partW);
                // A group without a loaded image skips its parts instead of failing.
                if (this.images[group] != null)
                    DrawUtils.drawTransformedImage(g, this.images[group], partX, partY, partW, partH, partTrans, originX + partX_off, originY + partY_off);
            }
        }
    }

    /**
     * After this, paintFrame returns without drawing; nothing here loads the images again.
     */
    public void releaseImages() {
    	images = null;
    }
    public int getClipCount()
    {
        return clipCount;
    }
}
