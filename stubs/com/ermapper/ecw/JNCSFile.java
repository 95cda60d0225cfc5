/*
 * Stand-in for the ECW SDK's JNCSFile (ER Mapper's native decoder can't be had here). It decodes
 * no ECW wavelets: it reads any image that javax.imageio reads (a PNG saved as map.ecw, say) and
 * its geometry from the world file beside it (map.ecw gives map.eww), six numbers one a line:
 * cellIncrementX, rotationFactorY, rotationFactorX, cellIncrementY, originX, originY. Rotation is
 * not used. Like the SDK's decoder, it holds the file open until close.
 */
package com.ermapper.ecw;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class JNCSFile {

  public int width;
  public int height;
  public int numBands;
  public double cellIncrementX;
  public double cellIncrementY;
  public double originX;
  public double originY;

  private ImageInputStream file;
  private BufferedImage image;
  private double viewTLX, viewTLY, viewBRX, viewBRY;
  private int viewWidth, viewHeight, nextLine;

  public JNCSFile(String fileName, boolean progressive) throws JNCSException {
    int n = fileName.length();
    String worldFileName = fileName.substring(0, n - 2) + fileName.substring(n - 1) + "w";
    try {
      file = ImageIO.createImageInputStream(new File(fileName));
      Iterator<ImageReader> readers = ImageIO.getImageReaders(file);
      if (!readers.hasNext())
        throw new IOException("No image reader");
      ImageReader reader = readers.next();
      reader.setInput(file);
      image = reader.read(0);
      reader.dispose();
      String[] wf = new String(Files.readAllBytes(Paths.get(worldFileName))).trim().split("\\s+");
      cellIncrementX = Double.parseDouble(wf[0]);
      cellIncrementY = Double.parseDouble(wf[3]);
      originX = Double.parseDouble(wf[4]);
      originY = Double.parseDouble(wf[5]);
    } catch (IOException | RuntimeException e) {
      close(true);
      throw new JNCSException(fileName + ": " + e);
    }
    width = image.getWidth();
    height = image.getHeight();
    numBands = image.getRaster().getNumBands();
  }

  /**
   * The world rectangle from top-left to bottom-right, resampled to width x height pixels.
   */
  public void setView(int numBands, int[] bandList, double worldTLX, double worldTLY,
                      double worldBRX, double worldBRY, int width, int height) throws JNCSException {
    // numBands and bandList are ignored in this stub, so every pixel carries all the image's
    // colour; the SDK reads only the listed bands.
    viewTLX = worldTLX;
    viewTLY = worldTLY;
    viewBRX = worldBRX;
    viewBRY = worldBRY;
    viewWidth = width;
    viewHeight = height;
    nextLine = 0;
  }

  /**
   * Fills line with the view's next row: each pixel takes the cell under its centre.
   */
  public void readLineRGBA(int[] line) throws JNCSException {
    double y = viewTLY + (nextLine++ + 0.5) * (viewBRY - viewTLY) / viewHeight;
    int row = (int) Math.floor((y - originY) / cellIncrementY);
    for (int i = 0; i < viewWidth; i++) {
      double x = viewTLX + (i + 0.5) * (viewBRX - viewTLX) / viewWidth;
      line[i] = image.getRGB((int) Math.floor((x - originX) / cellIncrementX), row);
    }
  }

  /**
   * Releases the file; there is no cache to free.
   */
  public void close(boolean freeCache) {
    try {
      if (file != null)
        file.close();
    } catch (IOException e) {
    }
  }

}
