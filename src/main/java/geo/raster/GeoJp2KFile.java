package geo.raster;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * open, window and updateImage return null; computeExtent sets nothing.
 */
public class GeoJp2KFile extends GeoRasterFile {

  public GeoJp2KFile(String fileName) {
    super(fileName);
  }

  public GeoRasterFile open() throws IOException {
    return null;
  }

  public java.awt.Image window(Rectangle2D ccRect, double factor) {
    return null;
  }

  public void computeExtent() {}

  public Image updateImage(Dimension sz, Rectangle2D ccRect, double factor) {
    return null;
  }

}
