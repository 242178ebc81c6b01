package calvito.printmanager.server;

import de.calvito.inews.IINewsSystem;
import de.calvito.inews.INewsBuilder;
import de.calvito.inews.INewsStateException;
import de.calvito.inews.queue.IQueue;
import de.calvito.inews.queue.IStory;
import de.calvito.inews.queue.QueueIOException;
import de.calvito.inews.queue.StoryIOException;
import de.calvito.printmanager.server.license.LicenseCheck;
import de.calvito.printmanager.util.FileCopier;
import calvito.printmanager.server.configuration.ServerConfiguration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;

/**
 * The rendering thread polls a specified directory for
 * files to be processed and creates one subthread per
 * rendering request.
 *
 */
public final class PollingRenderThread extends Thread {

	/** A cache for stylesheets. */
	StylesheetCache stylesheets;

	/** The configuration. */
	ServerConfiguration config;
	
	/** The transformer factory. */
	TransformerFactory transformerFactory;

	/** Set this true if this thread should stop running. */ 
	volatile boolean stopRequested = false;
	
	/** This delivers files to process. */
	FilePoller poller = null;

	/** A logger. */
	Logger logger;

	/** true if no inews request should be fetched. */
	boolean skipFetch = false;

	/** true if 'temp...' should be deleted after rendering. */
	boolean deleteTempFiles = true;
	
	/** Set this true if translets should be used. */
	boolean generateTranslets = true;
	
	/** true if the fetched content of a request 
	 * should be written into xml file.	*/
	boolean writeXmlOutput = false;
	
	/** The Path to Store the finished print files. Optional. */
	String outputPath = null;
	
	/** Output debug information to System.out. */
	boolean verbose = false;

	/**
	 * Render threads are created in this group so that all jobs started by this poller share one
	 * group.
	 */
	ThreadGroup threadGroup = null;
	
	/**
	 * @return Returns the outputPath.
	 */
	public final String getOutputPath() {
		return outputPath;
	}

	/**
	 * @param outputPathIn The outputPath to set.
	 */
	public final void setOutputPath(final String outputPathIn) {
		this.outputPath = outputPathIn;
	}

	/**
	 * @param configuration A configuration object.
	 * @param outputLogger A logger used to log the session into.
	 * @param translets Set true if translets should be used.
	 */
	public PollingRenderThread(final ServerConfiguration configuration,
			final Logger outputLogger, final boolean translets) {
		this.config = configuration;
        this.logger = outputLogger;
        this.generateTranslets=translets;
        this.initialize();
	}

	/**
	 * This sets up the render thread.
	 */
	private void initialize() {

		/*
		 * Try to set up using translets first.
		 */
		if (this.generateTranslets) {
 	       // Setting the system property before newInstance makes the factory lookup pick the
 	       // XSLTC implementation, which can generate translets. The property is JVM-wide, so
 	       // other factories created later in the process get the same implementation.
 	       Properties props = System.getProperties();
	       props.put("javax.xml.transform.TransformerFactory",
			   "org.apache.xalan.xsltc.trax.TransformerFactoryImpl");
	       System.setProperties(props);
	       
		} 	       
 	   // The factory is created after the property is set; reversing the order would ignore the
 	   // translet setting.
 	   this.transformerFactory = TransformerFactory.newInstance();
       
       // A cache size of 0 disables caching in StylesheetCache, so every job compiles or loads its
       // stylesheet again. The precompiled directory is passed only when translets are on; a null
       // destination leaves translet generation off.
       this.stylesheets = new StylesheetCache(config.getStylesheetDirectory(),
    		   generateTranslets ? config.getPrecompiledDirectory() : null,
    		   transformerFactory, 0);

	   // Without a request directory the server cannot receive work, so startup ends the whole
	   // process instead of running a thread that would poll nothing.
	   if (config.getRequestDirectory() != null) {
	       try {
			this.poller = new FilePoller(new File(config.getRequestDirectory()));
	       } catch (IOException io) {
				io.printStackTrace();
				System.exit(1);
	       }
	   } else {
		   	   
		   System.out.println("No polling Directory specified.");
		   System.exit(1);
	   }

	   //Initialize the render thread group: all render
	   //threads here.
	   this.threadGroup = new ThreadGroup("ServerThreadGroup");
	}

	/** {@inheritDoc} */
	public final void run() {
		
		while (!this.stopRequested) {
			
			File nextFile = null;
			
			/*
			 * Wait until there is something to process.
			 */
			if ((nextFile = this.poller.nextFile()) != null) {
				
				// With an invalid license the polled file has already been handed out by the
				// poller and is now in its processed list. It is not rendered and stays in the
				// directory, so it is not offered again while it remains there.
				if (!LicenseCheck.isValid()) {
					System.out.println(LicenseCheck.getMessage());
					this.logger.log(Level.SEVERE, LicenseCheck.getMessage());
					continue;
				}
				
				// A final copy is needed so that the anonymous job thread can capture the file.
				final File jobFile = nextFile;
                
                /*
                 * The file to fetch the job data from inews into.
                 */
        		File dataFile = new File(this.config.getWorkingDirectory() + "/temp_" + jobFile.getName());

                /*
				 * Create a render thread and start it.
				 */
				Thread job = new Thread (this.threadGroup, jobFile.getName()) {
					
                    /**
                     * The render thread.
                     */
				    public void run() {
			
						// Job fields by index: 0 output file name, 1 queue, 2 stylesheet, 3 iNEWS
						// system, 4 and 5 connection details.
						String jobData[] = null;
                        FileInputStream inputData = null;
                        File outputFile = null;
                        File lockFile = null;
                        
                        /*
                         * Read the job file and create a job description from it.
                         * Open the file that holds the incoming data.
                         */
                        jobData = readJobFile(jobFile);
                        
                        // If the job file has no first line, jobData[0] is null and the name becomes
                        // ".../null".
                        String destFile = config.getOutputDirectory() + "/" + jobData[0];
                        
                        /*
                         * The output file has to stay inside the output directory.
                         */
                        if (!isInsideDirectory(new File(config.getOutputDirectory() + "/"), new File(destFile))) {
                        	reportError("Invalid output file name: " + jobData[0], null, Level.SEVERE, true, null, null);
                        	return;
                        }
                        
                        /*
                         * The String array can have several different form.
                         * Handle the case that we use inews and only
                         * specify a the file with the layout data inside.
                         */
        				outputFile = new File(destFile);
        				            				
        				/*
        				 * Create a lock file for the output file.
        				 * It will be removed when the file is complete.
        				 */
        				lockFile = new File(destFile+".lck");
        				// The lock file is created before any output is written. Readers treat the
        				// output as complete only once the ".lck" file is gone, and FilePoller
        				// also skips files that have a lock next to them.
        				createLockFile(lockFile);
        				
        				/*
        				 * Write a xml datafeed that
        				 * will be passed into the renderer.
        				 */
        				if (!skipFetch) {

        				    	// jobData[3] selects the iNEWS system by name. An unknown name
        				    	// yields null, which is handled below.
        				    	IINewsSystem inewsSystem = INewsBuilder.getInstance().getINewsSystem(jobData[3]);
        				    	
        				    	if (inewsSystem == null) {
        				    		
        				    		reportError("This iNEWS system does not exist: " + jobData[3], null, Level.SEVERE, true, outputFile, lockFile);
        				    		return;
        				    	}
        				    	
        						IStory storys[] = null;
        	                    
        						if (verbose)
        							System.out.println("Establish connection to " + jobData[3] + ", " + jobData[4] + ", " + jobData[5]);
        						
        					    try {
									IQueue rundown = inewsSystem.getQueue(jobData[1]);
        				
									storys = rundown.getStories();
									
                               }
        					   catch (INewsStateException is) {
        							reportError(is.getMessage(), is, Level.SEVERE, true, outputFile, lockFile);
        							return;
        					   }
        					   catch (QueueIOException qe) {
        							reportError(qe.getMessage(), qe, Level.SEVERE, true, outputFile, lockFile);
        							return;
        					   }
        					
        	                    // If writing fails partway, the exception leads to reportError,
        	                    // which deletes dataFile when temp files are to be removed.
        	                    try {
        				    	
        	                    	
        	                    	/*
        	                    	 * holt nun die Daten
        	                    	 */
        							writeStoriesXml(storys, dataFile);
        							
        	                    } catch (FileNotFoundException e1) {
        	                        
								reportError(e1.getMessage(), e1, Level.SEVERE, true, outputFile, lockFile);
								return;
        	                    	
        	                    }
        	                    catch (IOException ioe) {
        	                    	
								reportError(ioe.getMessage(), ioe, Level.SEVERE, true, outputFile, lockFile);
								return;
        	                    	
      	                    }
        					    
        				}
        				
        				/*
        				 * If no data file has been written correctly,
        				 * do not continue with rendering.
        				 */
        				if (!dataFile.exists()) {
        					reportError("No data file. Cancel rendering of " + jobData[0],
        							null, Level.WARNING, true, outputFile, lockFile);
        					return;
        				}
        				
        				/*
        				 * read the inews data from an existing file
        				 */
        				
        				try {
        					inputData = new FileInputStream(dataFile);
        				} catch (FileNotFoundException e) {
        					reportError("Can not read the temporary file '"
        							+ dataFile + "'.", e, Level.SEVERE, true,
        							outputFile, lockFile);
        					return;
        				}
        	
        				/*
        				 * Create the transformer for this rendering
        				 * and try to cache stylesheets.
        				 */
        				Templates transformer=null;
        				
        				// Any exception from the cache, including a rejected path, ends the job
        				// with an error file.
        				try {
        					transformer = stylesheets.getTemplates(jobData[2]);
                        } catch (Exception e) {
                            reportError("Could not retrieve stylesheet.",
                                        e, Level.SEVERE, true, outputFile,
                                        lockFile);
                            return;
                        }
        				
        				if (transformer == null) {
        					reportError("Could not retrieve stylesheet.",
        							null, Level.SEVERE, true, outputFile,
        							lockFile);
        					return;
        				} 
        		        
        				if (verbose) System.out.println("Transformation von " + outputFile.getName());

        				/*
        				 * Create a render thread that renders the input file.
        				 */
        				TransformThread transformThread =
        					new TransformThread(inputData, transformer,
        							outputFile, transformerFactory,
        							logger,
        							config.getWorkingDirectory(),
        							lockFile);

                        /*
                         * If it was specified, copy the xml input file.
                         */
                        if (writeXmlOutput) {
                            // The copy is written next to the output as "<output>.xml". A failure
                            // here is only logged and rendering continues.
                            File inputFileCopy = new File(outputFile.toString()+".xml");
                            try {
								FileCopier.copy(dataFile, inputFileCopy);
							} catch (IOException ioe) {
								
								logger.log(Level.WARNING, "Could not create xml output file: "+inputFileCopy.toString());
							}
                        }
        				
                        /*
                         * Change internal properties of the transform thread
                         * if new values were set to this rendergroup.
                         * If non set, the transform uses the default values. 
                         */
        				if (getOutputPath()!=null) transformThread.setOutputPath(getOutputPath());

        				/*
        				 * Start the thread and wait for its completion.
        				 */
        				transformThread.start();
        	
        				// Thread.join uses wait on the thread object, and the JVM calls notifyAll
        				// on a Thread when it terminates, so waiting on transformThread wakes when
        				// it ends. The isAlive loop guards against spurious wakeups.
        				synchronized (transformThread) {
        					try {
        						while (transformThread.isAlive()) {
        							transformThread.wait();
        						}
        							
        						/*
        						 * After the thread is finished, remove
        						 * temporary files for this job and release
        						 * resources.
        						 */
        						try {
        							inputData.close();
        						} catch (IOException ioe) {
        							logger.log(Level.WARNING, "Couldn't close intput stream.", ioe);
        						}
        						cleanupTempFiles();
        		
        					} catch (InterruptedException ie) {
        						
        						logger.log(Level.SEVERE, "Interrupted.", ie);
        					}
        				}
        	
        			}

				    /**
				     * Remove all temporary files that are there
				     * only for rendering.
				     */
				    private void cleanupTempFiles() {
                        if (deleteTempFiles) {
							// Deleting the job file removes it from the request directory, so the
							// poller never delivers it again.
							jobFile.delete();
                            dataFile.delete();
                        }
					}

				    /**
				     * Handle an error or exception that occured.
				     * 
				     * @param message A message to report in the log.
				     * @param e An exception, if available.
				     * @param level The level for logging.
				     * @param removeLock Set true if the temporary files should be removed.
				     * @param outputFile The file that holds the rendered data,
				     * 					if available.
				     * @param lockFile The file that indicates the completness
				     * 					of the 'outputFile', if available.
				     */
				    private void reportError(final String message,
				            final Exception e, Level level, boolean removeLock,
				            File outputFile,
				            File lockFile) {
				        // removeLock actually controls temp-file cleanup; the lock file itself is
				        // handled by writeErrorFile.
				        logger.log(level, message, e);
				        if (removeLock)
				            cleanupTempFiles();
				        // When both files are known, the output file receives an "ERROR ..." text
				        // in place of the PDF, framed by a lock file.
				        if (outputFile != null && lockFile != null) {
				            writeErrorFile(outputFile, lockFile, message);
				        }
				    }

					/**
					 * Generate a file called <i>errorOutput</i>
					 * that holds an error message. Also remove
					 * a lock file 'lck' for that file from there.
					 * 
					 * @param errorOutput The file name to write
					 * to.
					 * @param lockFile Delete this file as soon as finished writing.
					 * @param message The message in this file. It will be prepended
					 * with the string 'ERROR'.
					 */
					private void writeErrorFile(final File errorOutput,
							final File lockFile, final String message) {
						
						/*
						 * If a lock file should exist, just one method
						 * of finding out wether a file was finished creating.
						 */
						createLockFile(lockFile);
						
						/*
						 * Write message to file.
						 */
						FileWriter writer;
						
						try {
							// The error text overwrites any partial output in the same file.
							writer = new FileWriter(errorOutput);
							try {
								writer.write("ERROR "+message);
							} finally {
								writer.close();
							}
						} catch (IOException io) {
							
							logger.log(Level.SEVERE, 
									"Error occured while printing error in output file.", 
									message);
						}
						
						/*
						 * Delete
						 * lock file: finished writing out the file.
						 */
						lockFile.delete();
						
				    }

                    /**
                     * Creates a simple lock file using the abstract pathname
                     * in 'file'. A Log entry is made if that
                     * fails or if a subsequent call to exists(); returns
                     * false.
                     * 
                     * @param file The abstract pathname that is used as the
                     * 				name for the new lock file.
                     */
                    private void createLockFile(final File file) {
                        
                        try {
                            // createNewFile returns false when the file already exists; FileWriter
                            // then truncates and rewrites it either way.
                            file.createNewFile();
                            FileWriter w  = new FileWriter(file);
                            try {
                                w.write("Lock file");
                            } finally {
                                w.close();
                            }
                            if (!file.exists())
                                System.out
                                        .println("No lock file was created.");
                        } catch (IOException ioe) {
                            logger.log(Level.WARNING,
                                    "Could not create lock file "
                                            + file.getName()+".", ioe);
                        }
                    }
				};
		
				// Each job runs on its own thread, so several jobs can render concurrently,
				// limited only by the poller batch of 20.
				job.start();
			}
			
			/*
			 * Wait for 100 millis until next run.
			 */
			try {
				// The timed wait paces polling at about 100 ms between checks, whether or not a
				// file was found.
				synchronized (this) {
					this.wait(100);
				}
			} catch (InterruptedException ie) {
				this.logger.log (Level.SEVERE, "The server thread was interrupted.", ie);
			}
		}
	}

	/**
	 * Read a file and construct a job description. The file
	 * contains one field per line:
	 * 
	 * {Output filename}
	 * {Requested Queue}
	 * {Stylesheet Name}
	 * {iNEWS Destination System}
	 * {connection detail}
	 * {connection detail}
	 * 
	 * 'handle' should be the file to read from.
	 * 
	 * @return An array of size six containing the job
	 * data.
	 */
	private static final String[] readJobFile(final File handle) {
		
        FileReader reader;
		// A short job file leaves trailing entries null; lines beyond the sixth are ignored. On a
		// read error the partly filled array is still returned.
		String[] job = new String[6];

		try {
			reader = new FileReader(handle);
			BufferedReader buf = new BufferedReader(reader);
			String line = null;
			int i=0;
			
			try {
				while(i<job.length && (line = buf.readLine() ) != null) {
					job[i]=line;
					i++;
				}
			} finally {
				buf.close();
				reader.close();
			}
			
		} catch (IOException ie) {
			ie.printStackTrace();
        }        
		
		return job;
	}

	/**
	 * Tells whether 'file' lies inside the directory 'base'.
	 */
	private static boolean isInsideDirectory(final File base, final File file) {
		try {
			String basePath = base.getCanonicalPath();
			// The separator is appended so that a sibling such as "/out2" does not pass as lying
			// inside "/out".
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
     * Sets the elementary state to 'stop requested'.
     */
    public final void requestStop() {
		this.stopRequested = true;
    }
    
	/**
	 * Write out all XML data retrieved from the queue 
	 * into one file.
	 * 
	 * @param input Data to be written to a file.
	 * @param output The output file used.
	 * @throws IOException If there is a problem getting the
	 * data from the stories on the specified rundown, or
	 * creating and writing a file.
	 * @throws FileNotFoundException Indicating that the output
	 * file could not be created.
	 */
	public static void writeStoriesXml(final IStory[] input, final File output)
	throws IOException, FileNotFoundException {
		
		FileOutputStream outStream = new FileOutputStream(output);
		// The encoding must be UTF-8 to match the prolog's declaration.
		OutputStreamWriter osw = new OutputStreamWriter (outStream, "UTF-8");
		BufferedWriter outWriter = new BufferedWriter(osw);
		
		String prolog = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"+
						"<NSMLRoot>";
		String epilog = "</NSMLRoot>";
		
		try {
			outWriter.write(prolog);
		
			// Null stories are skipped. A null array would throw NullPointerException after the
			// prolog has been written.
			for (IStory story : input) {
				if (story != null)
					outWriter.write(story.getXML());
			}
	
			outWriter.write(epilog);
		
		} catch (StoryIOException se) {
			// StoryIOException is rethrown as IOException without its cause, so only the message
			// survives.
			throw new IOException(se.getMessage());
		} finally {
			// Closing the BufferedWriter flushes it and closes the underlying streams; the further
			// closes have no additional effect.
			outWriter.close();
			osw.close();
			outStream.close();
		}
	}

	private final boolean getDeleteTempFiles() {
		return this.deleteTempFiles;
	}

    public final void setDeleteTempFiles(final boolean delete) {
    	this.deleteTempFiles = delete;
    }
    
	private final boolean getSkipFetch() {
		return this.skipFetch;
	}

    public final void setSkipFetch(final boolean skip) {
    	this.skipFetch = skip;
    }

	/**
	 * @return Returns the writeXmlOutput.
	 */
	private final boolean getWriteXmlOutput() {
		return this.writeXmlOutput;
	}
	
	/**
	 * @param newVal If set true, the fetched XML content
	 * will be written to a xml file next to the output file.
	 */
	public final void setWriteXmlOutput(final boolean newVal) {
		this.writeXmlOutput = newVal;
	}
}
