package calvito.printmanager.server;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Result;
import javax.xml.transform.sax.SAXResult;

import org.apache.avalon.framework.logger.Jdk14Logger;
import org.xml.sax.ContentHandler;

/**
 * Handles access to the FOP Rendering Engine.
 * Distinguishes between the Driver API and the
 * FopFactory API and uses right commands to trigger
 * rendering depending on detected version.
 */
public final class FopAdapter {

	/**
	 * These values are the return codes of detectApiVersion; -1 means neither API was found.
	 */
	public static final int VERSION_DRIVER  = 0;
	public static final int VERSION_FACTORY = 1;
	
	public static final int RENDER_PDF		= 2;

	/**	Keeps the API version of FOP. */
	public static int apiVersion = -2;
	
	/** The FOP configuration file	*/
	String configFileName = "fopconfig.xml";
	
	/** The logger used. */
	Logger logger = null;
	
	/** The driver of the Driver API.	*/
	Object driver = null;

	/** The factory of the FopFactory API. */
	static Object fopFactory = null;
	
	/** The Fop object obtained from the factory. */
	Object fop = null;
	
	/**
	 * Create a FopAdapter for the detected FOP version.
	 * 
	 * @param loggerIn The logger to be used.
	 * @throws Exception If initializing FOP failed.
	 */
	public FopAdapter(final Logger loggerIn) throws Exception {
		
		this.setupFop(loggerIn);
		
	}

	/**
	 * Invoke the right sequence of initialization commands
	 * depending on the API version detected.
	 * Invoke version detection.
	 * 
	 * @param loggerIn The logger to be used.
	 * @throws Exception If initializing FOP failed.
	 */
	private void setupFop(final Logger loggerIn)
	throws Exception {

		this.logger = loggerIn;
		
		// Detection is cached, so at most one of these branches runs. With -1 neither runs and the
		// adapter stays unconfigured.
		if (detectApiVersion() == VERSION_DRIVER) {
			this.createDriver();
			this.configureFop();
		} 
		if (detectApiVersion() == VERSION_FACTORY) { 
        	this.getFopFactory();
		}
	}

	/**
	 * Detect wether the FOP Driver API or the FopFactory API is currently used.
	 * Returns VERSION_DRIVER or VERSION_FACTORY if successful,
	 * or -1 if failed.
	 * 
	 * @return VERSION_DRIVER, VERSION_FACTORY or -1 if detection failed
	 */
	private static int detectApiVersion() {
		
		if (apiVersion==-2) {
			
			try {
	            // The system class loader is used, so FOP is found only on the application class
	            // path, not through a custom loader.
	            ClassLoader.getSystemClassLoader().loadClass("org.apache.fop.apps.Driver");
				apiVersion = VERSION_DRIVER;
	
			} catch (ClassNotFoundException e) {
			}
			
			if (apiVersion==-2) {
				
				try {
		            ClassLoader.getSystemClassLoader().loadClass("org.apache.fop.apps.FopFactory");				
					apiVersion = VERSION_FACTORY;
				} catch (ClassNotFoundException e) {
					
					apiVersion = -1;
				}
				
			}
		}
		
		return apiVersion;
	}
	
	/**
	 * Load the singleton factory object and
	 * initialize it with the configuration file, if one exists.
	 * 
	 * This factory is only required for the
	 * FopFactory API.
	 * @return The factory object that was loaded into.
	 * @throws Exception If reflective access failed.
	 */
	@SuppressWarnings("unchecked")
	private Object getFopFactory()
	throws Exception {

		// The factory is static and shared by all adapters, so its configuration is applied only
		// once per JVM.
		if (fopFactory == null) {
			
			/*
			 * Create a factory with default settings.
			 */
			try {
				fopFactory = Class.forName("org.apache.fop.apps.FopFactory").getMethod("newInstance", (Class[])null).invoke(null, (Object[])null);
	
			} catch (Exception e) {
	
				throw new Exception("FOP could not be instanciated.", e);
			}			

			/*
			 * Trigger the configuration file
			 * manually depending on our environment.
			 */
			try {
			
	            if (PrintServer.getHomeDirectory()==null) {
	                
	                logger.log(Level.WARNING, "The system variable PRINTSERVER_HOME is not configured.");
	            }
	            
				// The path is home directory plus file name with no separator in between, so the
				// home value needs its own trailing separator. When it is null, the path begins
				// with "null".
				File configFile = new File(
							PrintServer.getHomeDirectory() +
							this.configFileName);

	            if (configFile.exists())
					fopFactory.getClass().getMethod("setUserConfig", new Class[] {File.class}).invoke(fopFactory, new Object[] {configFile});

			} catch (Exception e) {
				
				throw new Exception("FOP could not be configured. ", e);
			}
		}
		
		return fopFactory;
	}

	/**
	 * Load Driver classe(s) and set up before rendering begins.
	 * 
	 * @throws Exception If reflective access failed.
	 */
	@SuppressWarnings("unchecked")
	private void configureFop()
	throws Exception {
		
        if (PrintServer.getHomeDirectory()==null) {
            
            logger.log(Level.WARNING, "The system variable PRINTSERVER_HOME is not configured.");
        }
        
        /*
         * Wrap the logger for use by the Driver API.
         */
        Jdk14Logger theLogger = new Jdk14Logger(logger);
                
        /*
         * A configuration file may exist.
         * If this is the case, we'll have to load it.
         */
        File configFile = new File(
                PrintServer.getHomeDirectory() +
                this.configFileName);
		
        if(configFile.exists())
		try {
			Constructor optionsConstructor;
			      
			optionsConstructor = Class.forName("org.apache.fop.apps.Options").getDeclaredConstructor(new Class[]{File.class});
			// Constructing Options is relied on to load the configuration file; the instance
			// itself is not kept.
			optionsConstructor.newInstance(new Object[]{configFile});
		
		} catch (Exception e) {
			
			throw new Exception ("FOP could not be configured with configuration file "+configFile.toString()+".", e);
		}
		
		/*
		 * Attach a logger to FOP
		 */
		try {
			
			/*
			 * Use message handler to route messages to avalon logger.
			 */
			Class.forName("org.apache.fop.messaging.MessageHandler").getMethod("setScreenLogger", new Class[]{org.apache.avalon.framework.logger.Logger.class}).invoke(
					Class.forName("org.apache.fop.messaging.MessageHandler"),
					new Object[]{theLogger});

			/*
			 * Attach logger directly to the driver.
			 */
			this.driver.getClass().getMethod("setLogger",
					new Class[]{org.apache.avalon.framework.logger.Logger.class}).invoke(driver,
					new Object[]{theLogger});
		} catch (Exception e) {
			
			throw new Exception ("Logger could not be set.", e);
		}
	}
	
	/**
	 * Set the renderer desired on the driver (if this
	 * is the Driver API) or create and setup the FOP object
	 * for the FopFactory API. <code>type</code> is in this case the MimeType
	 * of the FOP rendered output (PDF, PS, TXT..)
	 * 
	 * @param rendererType FOP renderer to create
	 * @param output OutputStream to write the result
	 * 			to after rendering.
	 * @throws Exception If setting up the renderer and
	 * 			output stream failed.
	 */
	@SuppressWarnings("unchecked")
	public final void setRendererAndOutput(final int rendererType, 
			final OutputStream output)
	throws Exception {
		
		/*
		 * Align the output to the API version used:
		 * Possible types are RENDER_PDF or something..
		 */
		if (detectApiVersion() == VERSION_DRIVER) {
			
			if (rendererType != RENDER_PDF) {
				throw new Exception ("Output Stream and Renderer could not be set on Fop. Mimetype not supported.");
			}
			
	        try {
				Field pdfMode = this.driver.getClass().getField("RENDER_PDF");        
	        	// Field.get ignores its argument for a static field, so this reads
	        	// Driver.RENDER_PDF.
	        	this.driver.getClass().getMethod("setRenderer", new Class[] {int.class}).invoke(driver, new Object[] {pdfMode.get(int.class)});
	        	this.driver.getClass().getMethod("setOutputStream", new Class[] {OutputStream.class}).invoke(driver, new Object[] {output});
			} catch (Exception e) {
				
				throw new Exception ("OutputStream and Renderer could not be set on FOP.", e);
			}
		}
		if (detectApiVersion() == VERSION_FACTORY) {
			
			if (rendererType != RENDER_PDF) {
				throw new Exception ("Output Stream and Renderer could not be set on Fop. Mimetype not supported.");
			}

			try {
				
		        Field rend = Class.forName("org.apache.fop.apps.MimeConstants").getDeclaredField("MIME_PDF");
		        
		        /*
		         * A user agent will be instanciated using the default setup.
		         * The Mime Type must be passed to distiguish between the outputs PDF,
		         * PS, TXT, ... to generate. In our case, we restrict the output to PDF.
		         */
				this.fop = this.getFopFactory().getClass().getMethod("newFop", new Class[]{String.class, OutputStream.class}).invoke(this.getFopFactory(),
						new Object[]{rend.get(String.class), output});
				
		
			} catch (Exception e) {
				throw new Exception ("OutputStream and Renderer could not be set on FOP.", e);				
			}
		}
	}

	/**
	 * Get a reference to the XSL:FO processor: Obtain a
	 * ContentHandler from the Driver that takes the SAX
	 * events human-readable XSL-FO as input and converts
	 * to MIME format.
	 * 
	 * @return A ContentHandler.
	 * @throws Exception If reflective access failed.
	 */
	public final Result getSaxResult()
	throws Exception {
		
		if (detectApiVersion() == VERSION_DRIVER) {

			try {
			/*
			 * Get a ContentHandler from the Driver to which
			 * the SAX events generated
			 * by the Transformer can be pumped. 
			 */
				ContentHandler contentHandler = 
			        (ContentHandler)this.driver.getClass().getMethod("getContentHandler", (Class[])null).invoke(driver, (Object[])null);
				return new SAXResult(contentHandler);

			} catch (Exception e) {
				
				throw new Exception ("Couldn't get a ContentHandler from FOP.", e);
			}
		}
		if (detectApiVersion() == VERSION_FACTORY) {
			
			/*
			 * Create a SAX result attached to the FOP default handler.
			 */
			if (this.fop == null) {
				
				throw new Exception ("Set MimeType for rendering and output stream first.");
			}
			
	        ContentHandler contentHandler = 
                        (ContentHandler)this.fop.getClass().getMethod("getDefaultHandler", (Class[])null).invoke(this.fop, (Object[])null);
	        return new SAXResult(contentHandler);
		}
		
		// null is returned when no FOP API was detected.
		return null;
	}

	/**
	 * For the Driver API: Create a Driver as entry process to FOP.
	 * 
	 * @throws Exception If the driver could not be loaded.
	 */
	private void createDriver()
	throws Exception {
		
		try {
			
			this.driver = Class.forName("org.apache.fop.apps.Driver").newInstance();
			
		} catch (Exception e) {
			
			throw new Exception ("An error occured while loading the Driver for FOP.", e);
		}
	}

	/**
	 * Close FOP. May be used to release FOP resources,
	 * for example to be sure that output streams can be closed.
	 * 
	 * @throws Exception If reflective access failed.
	 */
	private void releaseFop()
	throws Exception {

		if (detectApiVersion() == VERSION_DRIVER) {

			if (this.driver != null) {

				try {
					
					this.driver.getClass().getMethod("reset", (Class[])null).invoke(this.driver, (Object[])null);
					this.driver = null;					
				} catch (Exception e) {
					
					throw new Exception ("An error occured while closing the FOP.", e);
				}
			}
		}
		if (detectApiVersion() == VERSION_FACTORY) {
			
			this.fop = null;
			// Clearing the static factory affects every adapter; the next getFopFactory builds and
			// configures a new one.
			fopFactory = null;
		}
	}
}
