/*
 * Base type for georeferenced rasters: createFile picks a concrete reader from the file extension
 * and, for .tif, from whether a world file sits beside it. A subclass's open fills the
 * package-visible georeferencing fields and extent, and its window and updateImage decode the part
 * inside a viewport and write the image's viewport position into graphics2Doffset. modelToViewport
 * converts model coordinates to viewport pixels for that step, with y flipped.
 */
package geo.raster;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.io.File;

public abstract class GeoRasterFile {

// Fields
  String fileName;
  String datum;
  String projection;
  int width;
  int height;
  int numBands;
  double cellIncrementX;
  double cellIncrementY;
  double rotationFactorX;
  double rotationFactorY;
  double originX;
  double originY;
  /**
   * null until a subclass's computeExtent or setExtent assigns it.
   */
  Rectangle2D extent;

  Point originRaster;
  /**
   * Created up front so subclasses can write x and y into it directly.
   */
  Point graphics2Doffset = new Point();
  ImageObserver iOb;

  Image img;
  String ext; // extension

  public GeoRasterFile() {}

  public GeoRasterFile( String fileName ) {
    this.fileName = fileName;
  }



  public static GeoRasterFile createFile( String fileName ) {
    // Text after the last dot, lowercased; a name without a dot yields the whole name, and
    // worldFileName, called before any extension check, then throws
    // StringIndexOutOfBoundsException.
    String ext = fileName.toLowerCase().substring( fileName.lastIndexOf( '.' ) + 1 );
    GeoRasterFile geoRasterFile = null;
    File file = new File( worldFileName( fileName ) );

    if (ext.compareTo( "tif" ) == 0) {
      // The world file name keeps the original case, so "MAP.TIF" is checked against "MAP.TFw".
      if (!file.exists()) {
        geoRasterFile =  new GeoTiffFile( fileName );
      } else {
        geoRasterFile =  new TifGeoRefFile( fileName );
      }
    } else if (ext.compareTo( "jpg" ) == 0) {
      geoRasterFile =  new JpgGeoRefFile( fileName );
    } else if (ext.compareTo( "png" ) == 0) {
      geoRasterFile =  new PngGeoRefFile( fileName );
    } else if (ext.compareTo( "ecw" ) == 0) { // ECW
      geoRasterFile =  new EcwFile( fileName );
    } else if (ext.compareTo( "jp2" ) == 0) { // JPEG 2000
      geoRasterFile =  new GeoJp2KFile( fileName );
    } else {
      // Unsupported extensions print a message and return null; ext is assigned only on a created
      // object.
      System.out.println( "Formato no soportado" );
    }
    if (geoRasterFile != null) {
      geoRasterFile.ext = ext;
    }
    return geoRasterFile;
  }

  /**
   * World file name: "map.tif" gives "map.tfw".
   */
  static String worldFileName( String fileName ) {
    // Length of the extension including the dot. With "map.tif" (length 7) it is 4, extLength is
    // 3, the two substrings are "t" and "f", and the base name is "map".
    int lengthExtension = fileName.length() - fileName.lastIndexOf( '.' );
    int nameLength = fileName.length();
    int extLength = lengthExtension-1;
    // World file extension: first and last letters of the extension plus "w" (e.g. ".tfw")
    String wfExt = "." + fileName.substring( nameLength-extLength, nameLength-(extLength-1) ) +
                             fileName.substring( nameLength-1 ) + "w";
    return fileName.substring( 0, fileName.length()-lengthExtension )+wfExt;
  }

// Access Methods
  public String getFileName () { return fileName; }

  public int getWidth() { return width; }

  public int getHeight() { return height; }

  public int getNumBands() { return numBands; }

  public double getCellIncrementX() { return cellIncrementX; }
  public void setCellIncrementX( double cellIncrementX ) { this.cellIncrementX = cellIncrementX; }

  public double getCellIncrementY() { return cellIncrementY; }
  public void setCellIncrementY( double cellIncrementY ) { this.cellIncrementY = cellIncrementY; }

  public double getRotationFactorX() { return rotationFactorX; }

  public double getRotationFactorY() { return rotationFactorY; }

  public double getOriginX() { return originX; }
  public void setOriginX( double originX ) { this.originX = originX; }

  public double getOriginY() { return originY; }
  public void setOriginY( double originY ) { this.originY = originY; }

  public Rectangle2D getExtent() { return extent; }
  public void setExtent( Rectangle2D extent ) { this.extent = extent; }
  public abstract void computeExtent();

  public Point getOriginRaster() { return originRaster; }
  public void setOriginRaster( Point originRaster ) { this.originRaster = originRaster; }


  public Point getGraphics2Doffset() { return graphics2Doffset; }
  public void setGraphics2Doffset( Point graphics2Doffset ) { this.graphics2Doffset = graphics2Doffset; }

  public Image getImage() { return img; }
  public void setImage( Image img ) { this.img = img; }


  public void setImageObserver ( ImageObserver iOb ) { this.iOb = iOb; }
  // File Methods
  public GeoRasterFile open(String fileName) throws java.io.IOException { // returns the file opened
    this.fileName = fileName;
    // fileName is set first so the subclass's open reads the new name.
    return open();
  }

  public abstract GeoRasterFile open ()  throws java.io.IOException;

  public GeoRasterFile save (String saveName) throws java.io.IOException {
    return this;
  }

  public GeoRasterFile save (String saveName, Rectangle2D newExtent) throws java.io.IOException {
    return this;
  }
  public GeoRasterFile negative (String saveName) throws java.io.IOException {
    return this;
  }

  // Coordinate transformation

  public Point2D modelToRaster(Point2D coorModel, Rectangle2D extModel) {
    Point2D.Double coorRaster = new Point2D.Double();
    // Uses only origin and cell increment, not the rotation factors, and keeps the fractional
    // part. Example: originX 1000 and cellIncrementX 10 map x 1250 to column 25.
    coorRaster.x = (coorModel.getX() - originX) / cellIncrementX;
    coorRaster.y = (coorModel.getY() - originY) / cellIncrementY;
    return coorRaster;
  }

  public Point modelToViewport( Point2D coorModel, Rectangle2D viewportExtent, double viewportScale) {
    Point coorViewport = new Point();
    // The int cast truncates toward zero, so x 1250.9 with min X 1000 and scale 1 gives pixel 250.
    coorViewport.x = (int)(( coorModel.getX() - viewportExtent.getMinX() ) * viewportScale);
    // Viewport Y grows downward from the top-left corner
    coorViewport.y = (int)(( viewportExtent.getMaxY() - coorModel.getY() ) * viewportScale );
    return coorViewport;
  }

  public abstract Image window (Rectangle2D viewportExtent, double viewportScale);

  public abstract Image updateImage(Dimension sz, Rectangle2D viewportExtent, double viewportScale);
}
