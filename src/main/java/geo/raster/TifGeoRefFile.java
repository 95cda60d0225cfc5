package geo.raster;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.imageio.ImageIO;

/**
 * Raster read with javax.imageio, georeferenced by its world file (createFile's rule: map.tif
 * gives map.tfw). open decodes the whole image once; window and updateImage draw from it.
 */
public class TifGeoRefFile extends GeoRasterFile {

  public TifGeoRefFile(String fileName) {
    super(fileName);
  }

  /**
   * Throws IOException when the image can't be read or the world file is missing.
   */
  public GeoRasterFile open() throws IOException {
    System.out.println(getClass().getSimpleName() + ".open()");
    BufferedImage image = ImageIO.read(new File(fileName));
    if (image == null)
      throw new IOException("No image reader for " + fileName);
    // The image fields are set before the world file is read, so a missing world file leaves them
    // already replaced.
    img = image;
    width = image.getWidth();
    height = image.getHeight();
    numBands = image.getRaster().getNumBands();
    // Six numbers, one a line: cellIncrementX, rotationFactorY, rotationFactorX, cellIncrementY,
    // originX, originY
    String[] wf = new String(Files.readAllBytes(Paths.get(worldFileName(fileName)))).trim().split("\\s+");
    cellIncrementX = Double.parseDouble(wf[0]);
    rotationFactorY = Double.parseDouble(wf[1]);
    rotationFactorX = Double.parseDouble(wf[2]);
    cellIncrementY = Double.parseDouble(wf[3]);
    originX = Double.parseDouble(wf[4]);
    originY = Double.parseDouble(wf[5]);
    computeExtent();
    return this;
  }

  /**
   * The same corners as EcwFile.computeExtent: the far one is the position of the last cell.
   */
  public void computeExtent() {
    extent = new Rectangle2D.Double();
    // The extent reaches the last cell's position, not its far edge: 5 x 5 cells of 10 give 40 x
    // 40. With rotation, 5 x 4 cells with factors 2 and 1 give far corner (1046, 4974).
    extent.setFrameFromDiagonal(originX, originY,
        cellIncrementX * ( width - 1 ) + rotationFactorX * ( height - 1 ) + originX,
        rotationFactorY * ( width - 1 ) + cellIncrementY * ( height - 1 ) + originY);
    System.out.println("extent = " + extent);
  }

  /**
   * Draws the part of the image that overlaps viewportExtent, at viewportScale pixels per model
   * unit, into an RGB image, and sets graphics2Doffset to its top-left corner in the viewport.
   * Returns null if anything in the try block throws.
   */
  public Image window(Rectangle2D viewportExtent, double viewportScale) {
    Image rasterImage = null;
    System.out.println("viewportExtent = " + viewportExtent);
    try {
      // The crop box is the intersection of viewport and extent; with none, its size is negative
      // and the BufferedImage constructor throws.
      Rectangle2D cropBox = viewportExtent.createIntersection(getExtent());
      // Model y grows upward, so the crop's top-left is its min x and max y.
      Point2D coorModel_cropLT = new Point2D.Double(cropBox.getMinX(), cropBox.getMaxY());
      Point2D coorRaster_cropLT = modelToRaster(coorModel_cropLT, getExtent());
      Point2D coorRaster_cropRB = modelToRaster(new Point2D.Double(cropBox.getMaxX(), cropBox.getMinY()), getExtent());
      // Sizes truncate: a 30 x 30 crop at 0.2 gives 6 x 6. A size of 0 throws, and window then
      // returns null.
      BufferedImage bufImage = new BufferedImage((int) (cropBox.getWidth()*viewportScale),
          (int) (cropBox.getHeight()*viewportScale), BufferedImage.TYPE_INT_RGB);
      // The crop's raster rectangle is stretched over the whole image, nearest neighbour.
      Graphics2D g = bufImage.createGraphics();
      // This gives pixels per raster cell: 6 pixels over cells 1 to 4 give 2. Scale comes before
      // translate, so the shift is in raster units.
      g.scale(bufImage.getWidth() / (coorRaster_cropRB.getX() - coorRaster_cropLT.getX()),
              bufImage.getHeight() / (coorRaster_cropRB.getY() - coorRaster_cropLT.getY()));
      g.translate(-coorRaster_cropLT.getX(), -coorRaster_cropLT.getY());
      g.drawImage(img, 0, 0, null);
      g.dispose();
      // Places the image's top-left in the viewport; assertWindowOfPart expects (0, 2).
      graphics2Doffset.setLocation(modelToViewport(coorModel_cropLT, viewportExtent, viewportScale));
      rasterImage = bufImage;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return rasterImage;
  }

  /**
   * sz is not used; the image size follows from the viewport and the scale alone.
   */
  public Image updateImage(Dimension sz, Rectangle2D viewportExtent, double viewportScale) {
    return window(viewportExtent, viewportScale);
  }

}
