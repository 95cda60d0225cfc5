/*
 * Reads an ECW raster's georeferencing and decodes viewport-sized RGB images from it through
 * JNCSFile. open runs ecwDecode, which copies origin, cell sizes, dimensions and band count from a
 * briefly opened JNCSFile into the inherited fields and then calls computeExtent. window and
 * updateImage each reopen the file, decode the part of the extent that overlaps the viewport at
 * the given scale row by row into a BufferedImage, and store that image's top-left viewport
 * position in the shared graphics2Doffset. open must run first, since both methods return null
 * while extent is unset.
 */
package geo.raster;

import com.ermapper.ecw.JNCSException;
import com.ermapper.ecw.JNCSFile;

import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

 /**
  * Keeps no JNCSFile between calls; each decode opens and closes its own handle from the inherited
  * fileName.
  */
 public class EcwFile extends GeoRasterFile {

  /**
   * Gates the corner prints in computeExtent and the crop-corner prints in window and updateImage;
   * the other prints run regardless.
   */
  static boolean debug = true;

  public EcwFile() {
  }

  public EcwFile(String fileName) {
    super(fileName);
  }

  /**
   * A JNCSException from decoding is printed and swallowed, so open still returns this; the fields
   * keep their earlier values, and on a fresh instance extent stays null.
   */
  public GeoRasterFile open() throws java.io.IOException {
    System.out.println("EcwFile.open()");
    try {
      ecwDecode();
    }
     catch (JNCSException ex) {
      ex.printStackTrace();
    }
    return this;
  }

  private void ecwDecode() throws JNCSException {
    System.out.println( "EcwFile.ecwDecode()" );
    // The handle is used only to copy header values; a JNCSException from this constructor
    // propagates to open.
    JNCSFile ecwFile = new JNCSFile(fileName, false);
    cellIncrementX = ecwFile.cellIncrementX;
    cellIncrementY = ecwFile.cellIncrementY;
    System.out.println("cellIncrementX = " + cellIncrementX + ", cellIncrementY" + cellIncrementY);

    originX = ecwFile.originX;
    originY = ecwFile.originY;
    width = ecwFile.width;
    height = ecwFile.height;
    numBands = ecwFile.numBands;
    ecwFile.close(true);

    // Both factors are zeroed before computeExtent reads them, so the extent is an axis-aligned
    // box.
    rotationFactorX = 0;
    rotationFactorY = 0;
    computeExtent();
  }

  /**
   * Uses the origin and the model position of the last pixel (width-1 columns and height-1 rows
   * on) as opposite corners. Example: origin (1000, 2000), cell increments 10 and -10, width 101,
   * height 51 and no rotation give CC = 10*100 + 1000 = 2000 and FF = -10*50 + 2000 = 1500.
   */
  public void computeExtent() {
    double C, F, CC, FF;
    C = originX;
    F = originY;
    CC = cellIncrementX * ( width - 1 ) + rotationFactorX * ( height - 1 ) + originX;
    FF = rotationFactorY * ( width - 1 ) + cellIncrementY * ( height - 1 ) + originY;
    if ( debug ) {
      System.out.println("C = " + C + ", F = " + F);
      System.out.println("CC = " + CC + ", FF = " + FF);
    }
    // setFrameFromDiagonal orders the corners itself, so a negative cell increment still gives
    // non-negative width and height; the example runs from x 1000 to 2000 and y 1500 to 2000.
    extent = new Rectangle2D.Double();
    extent.setFrameFromDiagonal(C, F, CC, FF);
    System.out.println("extent = " + extent);
  }

   /**
    * Decodes the part of the raster that overlaps viewportExtent, at viewportScale pixels per
    * model unit, into an RGB image. It also sets graphics2Doffset to that image's top-left corner
    * in the viewport. Returns null if open found no extent or anything in the try block throws.
    */
   public java.awt.Image window(Rectangle2D viewportExtent, double viewportScale) {
     System.out.println("ECW");
     Image ecwImage = null;
     System.out.println("viewportExtent = " + viewportExtent);
     System.out.println("extent = " + getExtent());
     if (getExtent() == null)
       return null;
     // The crop box is the intersection of viewport and extent: the larger of the minimums and the
     // smaller of the maximums. With no overlap its size is negative, and the BufferedImage
     // constructor below throws.
     Point2D coorModel_cropLB = new Point2D.Double (Math.max(viewportExtent.getMinX(), getExtent().getMinX()),
          Math.max(viewportExtent.getMinY(), getExtent().getMinY()));
     Point2D coorModel_cropRT = new Point2D.Double (Math.min(viewportExtent.getMaxX(), getExtent().getMaxX()),
          Math.min(viewportExtent.getMaxY(), getExtent().getMaxY()));
     Rectangle2D.Double cropBox = new Rectangle2D.Double();
     // cropBox holds the same box the two corner points bound; only its width and height are used
     // below.
     Rectangle2D.intersect(viewportExtent, getExtent(), cropBox);
     System.out.println("cropBox sz = " + (cropBox.getWidth() + "," +
                                           cropBox.getHeight()) + ")");

     if ( debug )
          System.out.println( "coorModel_cropLB = " + coorModel_cropLB +
                               ", coorModel_cropRT = " +
                               coorModel_cropRT);
     // Top-left takes the larger Y, so model Y is treated as growing upward, the reverse of
     // viewport Y.
     Point2D.Double coorModel_cropLT = new Point2D.Double(coorModel_cropLB.getX(), coorModel_cropRT.getY());
     Point2D.Double coorModel_cropRB = new Point2D.Double(coorModel_cropRT.getX(), coorModel_cropLB.getY());
     JNCSFile ecwFile = null;
     try {
       // Truncated toward zero: a crop 250 model units wide at scale 0.5 gives 125 pixels, while a
       // crop under one pixel gives 0, which makes the BufferedImage constructor throw so the
       // method returns null.
       int viewportCropBoxWidth = (int) (cropBox.getWidth()*viewportScale);
       int viewportCropBoxHeight = (int) (cropBox.getHeight()*viewportScale);
       System.out.println("viewportCropBoxWidth = " + viewportCropBoxWidth + ", " + "viewportCropBoxHeight = " + viewportCropBoxHeight);
       // Example: viewport min X 1000 and max Y 2000, crop top-left (1200, 1900) and scale 0.5
       // give viewport point (100, 50).
       Point coorViewport_cropLT = modelToViewport(coorModel_cropLT, viewportExtent, viewportScale);

       ecwFile = new JNCSFile(fileName, false);
       int[] bandlist = new int[numBands];
       for (int i = 0; i < numBands; i++)
         bandlist[i] = i;
       double dWorldTLX = coorModel_cropLT.x;
       double dWorldTLY = coorModel_cropLT.y;
       double dWorldBRX = coorModel_cropRB.x;
       double dWorldBRY = coorModel_cropRB.y;
       System.out.println("dWorldTLX = " + dWorldTLX +
                          ", dWorldTLY = " + dWorldTLY +
                          ", dWorldBRX " + dWorldBRX +
                          ", dWorldBRY = " + dWorldBRY);

       // setView resamples the world rectangle to exactly the crop box's pixel size, so each
       // following readLineRGBA call fills one row of that width, stored here from row 0 down.
       ecwFile.setView(numBands, bandlist, dWorldTLX, dWorldTLY, dWorldBRX, dWorldBRY, viewportCropBoxWidth, viewportCropBoxHeight);
       // TYPE_INT_RGB has no alpha channel, so the alpha in each pixel from readLineRGBA is
       // dropped.
       BufferedImage ecwBufImage = new BufferedImage(viewportCropBoxWidth,
           viewportCropBoxHeight, BufferedImage.TYPE_INT_RGB);
       // One row buffer serves every line; setRGB copies it into the image before the next read
       // overwrites it.
       int[] pRGBArray = new int[viewportCropBoxWidth];
       for (int line = 0; line < viewportCropBoxHeight; line++) {
         ecwFile.readLineRGBA(pRGBArray);
         ecwBufImage.setRGB(0, line, viewportCropBoxWidth, 1, pRGBArray, 0,
                            viewportCropBoxWidth);
       }

       System.out.println("coorViewport_cropLT.x = " + coorViewport_cropLT.getX());
       System.out.println("graphics2Doffset.x = " + graphics2Doffset.getY());
       // Written into the shared Point rather than replacing it, so a caller holding the object
       // from getGraphics2Doffset sees the new position; it changes only after the whole image is
       // read.
       graphics2Doffset.x = coorViewport_cropLT.x;
       graphics2Doffset.y = coorViewport_cropLT.y;

       ecwImage = ecwBufImage;

     }
     catch (Exception e) {
       e.printStackTrace();
     }
     finally {
       // Closes the handle whether reading succeeded or threw; ecwFile is still null if the
       // failure came before the constructor ran.
       if (ecwFile != null)
         ecwFile.close(true);
     }
     // null when any step in the try block failed, and then graphics2Doffset keeps its previous
     // value.
     return ecwImage;
   }

   /**
    * Performs the same steps as window, giving the same image and the same graphics2Doffset for a
    * given viewport extent and scale.
    */
   public java.awt.Image updateImage(java.awt.Dimension sz, Rectangle2D
                                    viewportExtent, double viewportScale) {
     System.out.println("ECW");
     Image ecwImage = null;
     System.out.println("viewportExtent = " + viewportExtent);
     System.out.println("extent = " + getExtent());
     if (getExtent() == null)
       return null;
     Point2D coorModel_cropLB = new Point2D.Double (Math.max(viewportExtent.getMinX(), getExtent().getMinX()),
          Math.max(viewportExtent.getMinY(), getExtent().getMinY()));
     Point2D coorModel_cropRT = new Point2D.Double (Math.min(viewportExtent.getMaxX(), getExtent().getMaxX()),
          Math.min(viewportExtent.getMaxY(), getExtent().getMaxY()));
     Rectangle2D.Double cropBox = new Rectangle2D.Double();
     Rectangle2D.intersect(viewportExtent, getExtent(), cropBox);
     System.out.println("cropBox sz = " + (cropBox.getWidth() + "," +
                                           cropBox.getHeight()) + ")");

     if ( debug )
          System.out.println( "coorModel_cropLB = " + coorModel_cropLB +
                               ", coorModel_cropRT = " +
                               coorModel_cropRT);
     Point2D.Double coorModel_cropLT = new Point2D.Double(coorModel_cropLB.getX(), coorModel_cropRT.getY());
     Point2D.Double coorModel_cropRB = new Point2D.Double(coorModel_cropRT.getX(), coorModel_cropLB.getY());
     JNCSFile ecwFile = null;
     try {
       // As in window, a crop under one viewport pixel in either direction ends in a caught
       // exception and a null result.
       int viewportCropBoxWidth = (int) (cropBox.getWidth()*viewportScale);
       int viewportCropBoxHeight = (int) (cropBox.getHeight()*viewportScale);
       System.out.println("viewportCropBoxWidth = " + viewportCropBoxWidth + ", " + "viewportCropBoxHeight = " + viewportCropBoxHeight);
       Point coorViewport_cropLT = modelToViewport(coorModel_cropLT, viewportExtent, viewportScale);

       ecwFile = new JNCSFile(fileName, false);
       int[] bandlist = new int[numBands];
       for (int i = 0; i < numBands; i++)
         bandlist[i] = i;
       double dWorldTLX = coorModel_cropLT.x;
       double dWorldTLY = coorModel_cropLT.y;
       double dWorldBRX = coorModel_cropRB.x;
       double dWorldBRY = coorModel_cropRB.y;
       System.out.println("dWorldTLX = " + dWorldTLX +
                          ", dWorldTLY = " + dWorldTLY +
                          ", dWorldBRX " + dWorldBRX +
                          ", dWorldBRY = " + dWorldBRY);

       ecwFile.setView(numBands, bandlist, dWorldTLX, dWorldTLY, dWorldBRX, dWorldBRY, viewportCropBoxWidth, viewportCropBoxHeight);
       BufferedImage ecwBufImage = new BufferedImage(viewportCropBoxWidth,
           viewportCropBoxHeight, BufferedImage.TYPE_INT_RGB);
       int[] pRGBArray = new int[viewportCropBoxWidth];
       for (int line = 0; line < viewportCropBoxHeight; line++) {
         ecwFile.readLineRGBA(pRGBArray);
         ecwBufImage.setRGB(0, line, viewportCropBoxWidth, 1, pRGBArray, 0,
                            viewportCropBoxWidth);
       }

       System.out.println("coorViewport_cropLT.x = " + coorViewport_cropLT.getX());
       System.out.println("graphics2Doffset.x = " + graphics2Doffset.getY());
       // Updates the shared offset in place, as window does.
       graphics2Doffset.x = coorViewport_cropLT.x;
       graphics2Doffset.y = coorViewport_cropLT.y;

       ecwImage = ecwBufImage;

     }
     catch (Exception e) {
       e.printStackTrace();
     }
     finally {
       if (ecwFile != null)
         ecwFile.close(true);
     }
     return ecwImage;
   }

}
