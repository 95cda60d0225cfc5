import geo.raster.GeoRasterFile;

import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Opens a raster, prints its geometry and writes what a viewport shows at a scale to a PNG.
 * Arguments: raster scale out.png [minX minY maxX maxY]; the viewport defaults to the extent.
 */
public class ShowRaster {

  public static void main(String[] args) throws Exception {
    // createFile gives null for an extension it doesn't know (.gif, say), so open then throws
    // NullPointerException.
    GeoRasterFile raster = GeoRasterFile.createFile(args[0]);
    raster.open();
    System.out.println("width " + raster.getWidth() + ", height " + raster.getHeight() +
                       ", bands " + raster.getNumBands());
    System.out.println("origin " + raster.getOriginX() + ", " + raster.getOriginY());
    System.out.println("cell increments " + raster.getCellIncrementX() + ", " + raster.getCellIncrementY());
    System.out.println("rotation factors " + raster.getRotationFactorX() + ", " + raster.getRotationFactorY());
    System.out.println("extent " + raster.getExtent());
    Rectangle2D viewport = raster.getExtent();
    // Only when all four corners are given is the viewport replaced. With five or six arguments
    // the extent is used.
    if (args.length == 7) {
      viewport = new Rectangle2D.Double();
      // setFrameFromDiagonal orders the corners itself, so minX and maxX may be given swapped.
      viewport.setFrameFromDiagonal(Double.parseDouble(args[3]), Double.parseDouble(args[4]),
                                    Double.parseDouble(args[5]), Double.parseDouble(args[6]));
    }
    // window returns null when drawing fails, and ImageIO.write then throws
    // IllegalArgumentException.
    RenderedImage image = (RenderedImage) raster.window(viewport, Double.parseDouble(args[1]));
    ImageIO.write(image, "png", new File(args[2]));
    System.out.println("image " + image.getWidth() + " x " + image.getHeight() +
                       ", offset " + raster.getGraphics2Doffset());
  }

}
