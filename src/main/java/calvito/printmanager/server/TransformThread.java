package calvito.printmanager.server;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Result;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This is a thread that is a rendering job to
 * be run by the sheduler.
 * 
 *
 */
public final class TransformThread
extends Thread {
    
    /**	The input of xml data.		*/
	InputStream xmlInput;	
    
    /**	The transformer to be used.	*/
	Templates stylesheet;	
    
	/**	The file to write the result into.	*/
    File outputFile;			
    
    /**	The factory to triggers {@link Transformer} 	*/
	TransformerFactory transformerFactory;
    
	/**	The logger protocolling the session.	*/
    Logger logger;
    
    /**	The name of the render session.	*/
    String sourceName;
    
    /**	The path to save the generated file too. 		*/
    String outputPath;
    
    /**	If set true, the renderer writes to a file.	*/
    boolean writeToFile;
    
    /**
     * The lock file is deleted at the end of run only if the transform gets that far; early
     * returns leave it in place.
     */
    File lockFile = null;
    
    /**
     * Creates a Transformer Job ready to be run
     * as a thread.
     *
     * @param xmlInput The input of xml data.
     * @param stylesheet The transformer to be used.
     * @param outputFile The file to write the result into if necessary.
     * @param transformerFactory The factory used to create transformer handlers.
     * @param logger The logger protocolling the session.
     * @param name The name of the render session.
     * @param lockFile The lock file to delete when rendering is done.
     */
    public TransformThread(final InputStream xmlInput,
                           final Templates stylesheet,
                           final File outputFile,
                           final TransformerFactory transformerFactory,
                           final Logger logger,
                           final String name,
                           final File lockFile) {
        
        this.xmlInput = xmlInput;
        this.stylesheet = stylesheet;
        this.outputFile = outputFile;
        this.transformerFactory = transformerFactory;
        this.logger = logger;
        this.lockFile = lockFile;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {

		FileOutputStream fos = null;
        
		/*
		 * Wir sollten nun den File-Stream laden, den
		 * wir brauchen, um den Printstream des FOP zu
		 * setzen...
		 */
		try {
			
			// The output file is opened before FOP is set up, so the file exists and is truncated
			// even if initialization then fails. Early returns below leave fos open and the lock
			// file in place.
			fos = new FileOutputStream(this.outputFile);
            
		} catch (FileNotFoundException e) {
			
			this.logger.log(Level.SEVERE, 
					"The renderer can not create the output file '"+
					this.outputFile.toString()+
					"'.",
					e);
			
			return;
		}

		FopAdapter fop = null;
		try {
		
			fop = new FopAdapter(logger);			
			fop.setRendererAndOutput(FopAdapter.RENDER_PDF, fos);
		
		} catch (Exception e) {
			
			this.logger.log(Level.SEVERE, 
					"FOP could not be initialized.",
					e);
			
			return;
		}
		
		Result result = null;
		try {
			
			result = fop.getSaxResult();
		
		} catch (Exception e) {
		    
			this.logger.log(Level.SEVERE, 
					"Couldn't get a "+
					"Result from FOP.",
					e);
			return;
			
		}
        
		/*
		 * Create the transformer handler in which the operation
		 * is to be performed: For this we need the factory,
		 * who provides the handler.
		 */
        TransformerHandler handler = null;
        try {
        	
        	// The cast requires the factory to be a SAXTransformerFactory; otherwise
        	// ClassCastException escapes run.
        	handler = ((SAXTransformerFactory)this.transformerFactory).newTransformerHandler(this.stylesheet);
        	
        } catch (TransformerConfigurationException e) {
        	
			this.logger.log(Level.SEVERE, 
					"The transformer for rendering"+
					" can not be created.",
					e);
			return;
        }
        
        /*
         * Depending on wether the layout should be printed to a file,
         * choose the output method.
         */
        if (this.writeToFile) {
            handler.setResult(new StreamResult(new File(this.outputPath)));
        } else {
            handler.setResult(result);
        }

		// Start parsing.
		XMLReader reader = null;

		try {
			reader = XMLReaderFactory.createXMLReader();

			// The data file is never meant to pull in external entities.
			try {
				// Turning off external entities keeps the data file from loading other files or
				// URLs during parsing. Parsers that do not support the features continue with
				// their defaults.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException fe) {
				logger.log(Level.FINE, "Parser does not support disabling external entities.", fe);
			}

			reader.setContentHandler(handler);
			
			InputSource input = new InputSource(this.xmlInput);
			reader.parse(input);

		} catch (SAXException se) {
			
            logger.log(Level.SEVERE, "Error while xml parsing.", se);

		} catch (FileNotFoundException fe) {
			
            logger.log(Level.SEVERE, "Error while xml parsing.", fe);
		} catch (IOException ioe) {
			
            logger.log(Level.SEVERE, "Error while xml parsing.", ioe);
		}

		try {
			
			// The stream is closed only after parsing ends, so FOP has finished writing into it.
			fos.close();
            
		} catch (IOException e) {

			this.logger.log(Level.WARNING, 
					"Can not close the output stream that "+
					"points to file '"+this.outputFile.toString()+
					"'.");
		}
		
		try {
		    // Deleting the lock marks the output as complete for anyone watching the output
		    // directory, even when parsing failed above.
		    this.lockFile.delete();
		    
		} catch (Exception e) {
		    
            this.logger.log(Level.WARNING, 
                    "Can not delete lock File '"+this.lockFile.getName()+
                    "'.");
		}
	}

	/**
	 * If set true, the renderer writes the result directly to a file
	 * rather than pumping it into the output stream given.
	 * 
	 * @return Returns the writeToFile.
	 */
	private final boolean getWriteToFile() {
		return this.writeToFile;
	}
    
	/**
	 * If set true, the renderer writes the result directly to a file
	 * rather than pumping it into the output stream given.
	 * 
	 * @param writeToFile
	 *            The writeToFile to set.
	 */
	private final void setWriteToFile(final boolean writeToFile) {
		this.writeToFile = writeToFile;
	}
    
	/**
	 * @return Returns the outputPath.
	 */
	private final String getOutputPath() {
		return this.outputPath;
	}
    
	/**
	 * Setting a path turns writing the result to that file on.
	 * 
	 * @param newValue The the path to save the generated file too.
	 */
	public final void setOutputPath(final String newValue) {
		this.outputPath = newValue;
		this.setWriteToFile(newValue != null);
	}
}
