/*
 * Shared fixtures for the raster tests: a colour-coded test image, a world-file writer, and a
 * window check that each reader's test runs on the same geometry. Also tests createFile's choice
 * of class and the example numbers for modelToRaster and modelToViewport.
 */
package geo.raster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeoRasterFileTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Pixel (x, y) has red 40·x and green 40·y. */
  static BufferedImage testImage(int width, int height) {
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < height; y++)
      for (int x = 0; x < width; x++)
        image.setRGB(x, y, (x * 40) << 16 | (y * 40) << 8);
    return image;
  }

  static void writeWorldFile(File file, double... values) throws IOException {
    StringBuilder text = new StringBuilder();
    for (double v : values)
      text.append(v).append('\n');
    Files.write(file.toPath(), text.toString().getBytes());
  }

  /**
   * Extent 1000..1040 x 4960..5000 with 10 units a cell. Crop 1010..1040 x 4970..5000 at 0.2
   * pixels a unit: 6 x 6 pixels over cells 1..3 x 0..2, placed 2 pixels below the viewport's top
   * (5010). Pixel (5, 5) is cell (3, 2).
   */
  static void assertWindowOfPart(GeoRasterFile raster) {
    assertEquals(new Rectangle2D.Double(1000, 4960, 40, 40), raster.getExtent());
    BufferedImage image = (BufferedImage) raster.window(new Rectangle2D.Double(1010, 4970, 50, 40), 0.2);
    assertEquals(6, image.getWidth());
    assertEquals(6, image.getHeight());
    // The crop's top-left (1010, 5000) lands (1010 - 1010)·0.2 = 0 across and (5010 - 5000)·0.2 =
    // 2 down.
    assertEquals(new Point(0, 2), raster.getGraphics2Doffset());
    // Cell (3, 2) has red 120 and green 80; the mask drops the alpha byte that getRGB adds.
    assertEquals(120 << 16 | 80 << 8, image.getRGB(5, 5) & 0xffffff);
  }

  @Test
  public void createFilePicksTheReaderByExtension() throws IOException {
    String dir = tmp.getRoot() + File.separator;
    // Only world.tif gets a world file, so a .tif without one goes to GeoTiffFile, and .gif gets
    // null.
    writeWorldFile(tmp.newFile("world.tfw"), 1, 0, 0, -1, 0, 0);
    assertEquals(GeoTiffFile.class, GeoRasterFile.createFile(dir + "geo.tif").getClass());
    assertEquals(TifGeoRefFile.class, GeoRasterFile.createFile(dir + "world.tif").getClass());
    assertEquals(JpgGeoRefFile.class, GeoRasterFile.createFile(dir + "map.jpg").getClass());
    assertEquals(PngGeoRefFile.class, GeoRasterFile.createFile(dir + "map.png").getClass());
    assertEquals(EcwFile.class, GeoRasterFile.createFile(dir + "map.ecw").getClass());
    assertEquals(GeoJp2KFile.class, GeoRasterFile.createFile(dir + "map.jp2").getClass());
    assertNull(GeoRasterFile.createFile(dir + "map.gif"));
  }

  @Test
  public void coordinateConversionsGiveTheirCommentsExamples() {
    GeoRasterFile raster = new EcwFile();
    raster.setOriginX(1000);
    raster.setOriginY(5000);
    raster.setCellIncrementX(2);
    raster.setCellIncrementY(-2);
    assertEquals(new Point2D.Double(2.5, 5), raster.modelToRaster(new Point2D.Double(1005, 4990), null));

    Rectangle2D viewport = new Rectangle2D.Double(100, 300, 50, 200);
    // (110.6 - 100)·2 = 21.2 gives 21 and (500 - 480)·2 = 40; for 99.7, -0.6 gives 0 rather than
    // -1, so the conversion neither floors nor rounds to nearest.
    assertEquals(new Point(21, 40), raster.modelToViewport(new Point2D.Double(110.6, 480), viewport, 2));
    assertEquals(new Point(0, 40), raster.modelToViewport(new Point2D.Double(99.7, 480), viewport, 2));
  }

}
