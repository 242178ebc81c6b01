package calvito.printmanager.server;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.collections.buffer.CircularFifoBuffer;

/**
 * This keeps a number of transformer objects in a hashtable
 * and has a reference to the system transformer factory.
 * Transformer objects will allways be created with that
 * factory.
 * 
 * 
 */
public final class StylesheetCache {
    
    /** The factory used for creating {@link Transformer} 	*/
	TransformerFactory transformerFactory = null;

	/**	The directory to find stylesheets in.	*/
    String stylesheetDir = null;
    
    /**	A hashtable of compiled transformers.	*/
    Hashtable cache = null;
    
    /**	A buffer to keep track of recently used transformers.	*/
    CircularFifoBuffer recentKeys = null;
    
    /**
     * Set once in the constructor when a translet destination is given; compileTemplates then
     * tries classpath translets first.
     */
    boolean useTranslets = false;
    
    /**
     * Set up the factory to produce translets
     * directing resulting classes to be written to
     * the specified directory <code>dest</code>
     * and create a cache for this factory.
     * 
     * @param stylesheetDir The path to the stylesheet directory to be used.
     * @param dest The path where compiled stylesheets (translets) are stored.
     * @param factory The transformer factory.
     * @param cacheSize Size of the stylesheet cache.
     */
    public StylesheetCache(String stylesheetDir,
                           final String dest,
                           final TransformerFactory factory,
                           final int cacheSize) {
        
    	// A cacheSize of 0 or less leaves cache and recentKeys null, turning caching off
    	// everywhere.
    	if (cacheSize>0) {
    		cache = new Hashtable(cacheSize);
    	}
    	this.transformerFactory = factory;
        
        if (dest != null) {
	        // These attributes are specific to XSLTC and change the shared factory, so every later
	        // newTemplates call from any user of the same factory is affected.
	        this.transformerFactory.setAttribute("debug", Boolean.TRUE);
	        this.transformerFactory.setAttribute("generate-translet", Boolean.TRUE);
	        this.transformerFactory.setAttribute("destination-directory", dest);
	        
	        /*
	         * Set tracking of generate translet once.
	         */
	        this.useTranslets = true;
        }

        String separator = System.getProperty("file.separator");

        // A trailing separator lets a stylesheet name be appended directly, for example "sheets"
        // plus "a.xsl" becomes "sheets/a.xsl".
        if (!stylesheetDir.endsWith(separator)) {
        	stylesheetDir = stylesheetDir + separator;
        }
        
        this.stylesheetDir = stylesheetDir;

        if (cacheSize>0)
        	this.recentKeys = new CircularFifoBuffer(cacheSize);
    }

    
    /**
     * Return the Transformer that ist to be
     * used to perform the rendering. Retrieve
     * it from cache or compile and create if
     * nescessary.
     * 
     * @param name The name of the stylesheet.
     * @return A transformer.
     * @throws TransformerConfigurationException If transformer could not be created. 
     */
    public final Templates getTemplates(final String name)
    throws TransformerConfigurationException 
    {
    	Templates transformer = null;
       
        /*
         * Return the cached transformer
         * for 'name' if there is one cached.
         */
        transformer = getCachedTemplates(name);
        
        if (transformer != null) {
        	
        	return transformer;
        }
        
        /*
         * If not, compile and add it to cache.
         */
        transformer = compileTemplates(name);
        cacheTemplates(name, transformer);
    
        return transformer;
    }

    /**
     * Returns a cached stylesheet, if there is one.
     * 
     * @param name The name of the stylesheet.
     * @return Cached object, if there is one.
     */
    private Templates getCachedTemplates(final String name) {
    	
    	Templates transformer=null;
    	
        // recentKeys is used here without a null check; that is consistent only because both it
        // and cache are created only when cacheSize > 0.
        if (this.cache != null &&
                (transformer = (Templates) this.cache.get(name)) != null) {
        	
            /*
             * Mark this transformer as now top used
             * so it remains in the queue longer.
             */
            this.recentKeys.remove(name);
            this.recentKeys.add(name);
        }
        
        return transformer;
    }

    /**
     * Returns a freshly compiled stylesheet.
     * 
     * @param name The name of the stylesheet.
     * @return The transformer created for the given stylesheet.
     * @throws TransformerConfigurationException Transformer could not be created.
     */
    private Templates compileTemplates(final String name)
    throws TransformerConfigurationException {
    
    	Templates transformer=null;
    	
		Source sheet = null;
		
        if (this.useTranslets) {
        	
        	/*
        	 * Cut off the file extension.
        	 */
        	String baseFileName = name.substring(0, name.lastIndexOf("."));
	    	this.transformerFactory.setAttribute("translet-name", baseFileName);
	    	
	    	/*
	    	 * Look up the translet on the class path.
	    	 */
	    	this.transformerFactory.setAttribute("use-classpath", Boolean.TRUE);
	    	
		    /*
		     * Note that no stylesheet input is supplied.
		     */
	    	try {
	    		
	    		// An empty StreamSource together with use-classpath asks XSLTC to load the
	    		// precompiled translet class by name.
	    		transformer =
                    this.transformerFactory.newTemplates
                    (new StreamSource());
	    		return transformer;

                } catch (TransformerConfigurationException e) {
				
	    		// If the translet is missing, use-classpath is switched off so that the compile
	    		// below, which falls back to the source file, does not look on the classpath.
	    		this.transformerFactory.setAttribute("use-classpath", Boolean.FALSE);
			}
        }

        String sheetPath = this.stylesheetDir + name;
        // The canonical check keeps names such as "../x.xsl" from reaching files outside the
        // stylesheet directory.
        if (!isInsideDirectory(new File(this.stylesheetDir), new File(sheetPath))) {
        	throw new TransformerConfigurationException("Invalid stylesheet name: " + name);
        }
        sheet = 
            new StreamSource(sheetPath);
    	/*
    	 * Create transformer according to the layout file.
    	 */
    	transformer = this.transformerFactory.newTemplates(sheet);
        
        return transformer;
    }

    /**
     * Tells whether 'file' lies inside the directory 'base'.
     */
    private static boolean isInsideDirectory(final File base, final File file) {
    	try {
    		String basePath = base.getCanonicalPath();
    		if (!basePath.endsWith(File.separator)) {
    			basePath = basePath + File.separator;
    		}
    		return file.getCanonicalPath().startsWith(basePath);
    	} catch (IOException e) {
    		return false;
    	}
    }

    /**
     * Cache the given Transformer object t into
     * Hashtable.
     * 
     * @param name The name of the transformer
     * @param t A transformer.
     */
    private void cacheTemplates(final String name, final Templates t) {
    	
    	if (this.cache != null) {
    		
	        /*
	         * Drop the oldest transformer if necessary:
	         * Only if we must drop one. Drop from
	         * the recentKeys collection and from
	         * the cache otherwise.
	         */
	        if (recentKeys.isFull()) {
	            
	        	Object obsoleteName = recentKeys.get();
	            
	            this.cache.remove(obsoleteName);
	        }
	        
	        this.cache.put(name, t);
	
	        /*
	         * Add the object.
	         */
	        this.recentKeys.add(name);
    	}
    }

}
