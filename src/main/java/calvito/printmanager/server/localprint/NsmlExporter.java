/*
 * Gathers the stories of one queue from an export folder into a single XML document. A dotted
 * queue name maps to nested ".FLD" folders ending in a ".QUE" folder. That folder's ".OML" index
 * lists story file names between <item> tags. writeNsmlDocument reads this list and converts each
 * story file through SimpleStory. It writes the results in UTF-8 between an XML declaration and a
 * NSMLRoot element. The encoding field governs how the index and story files are read.
 */
package calvito.printmanager.server.localprint;

import de.calvito.inews.queue.IStory;
import de.calvito.inews.queue.SimpleStory;
import de.calvito.inews.queue.StoryIOException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NsmlExporter {

	public NsmlExporter() {
	}

	/**
	 * Charset for reading the index and story files; the output document is always written in
	 * UTF-8.
	 */
	public String encoding = "UTF-16LE";

	private String[] readStoryIndex(File file, String queue)
			throws FileNotFoundException, IOException {
		return readItemList(getIndexFile(file, queue));
	}

	private String[] readItemList(File indexFile)
			throws FileNotFoundException, IOException {
		FileInputStream fis = new FileInputStream(indexFile);
		InputStreamReader indexReader = new InputStreamReader(fis, encoding);
		BufferedReader reader = new BufferedReader(indexReader);

		// read entire index file
		ArrayList<String> list = new ArrayList<String>();
		StringBuffer indexData = new StringBuffer();

		char[] buffer = new char[1024];
		int size = 0;
		while ((size = reader.read(buffer)) != -1) {
			indexData.append(buffer, 0, size);
		}
		// Each match is "<item>" plus the text up to the next "<". Dropping the six characters of
		// "<item>" and trimming leaves the story file name, so "<item> 0001 </item>" yields
		// "0001". Case is ignored when matching.
		Pattern pattern = Pattern.compile("<item>[^<]*", Pattern.CASE_INSENSITIVE
				| Pattern.DOTALL);
		Matcher matcher = pattern.matcher(indexData);
		while (matcher.find()) {
			String item = matcher.group();
			list.add(item.substring(6, item.length()).trim());
		}
		// close the input stream
		reader.close();
		indexReader.close();
		fis.close();

		return list.toArray(new String[list.size()]);
	}

	private static File getStoryDirectory(File folder, String queue) {
		// Example: queue "A.B.C" becomes A.FLD/B.FLD/C.QUE under the folder, using the platform
		// separator; a name without dots becomes a single ".QUE" folder.
		StringTokenizer tokenizer = new StringTokenizer(queue, ".");
		int count = 0;
		int max = tokenizer.countTokens();
		String queuePath = "";
		while (tokenizer.hasMoreElements()) {
			if (count++ == max - 1) {
				queuePath += tokenizer.nextToken() + ".QUE";
			} else {
				queuePath += tokenizer.nextToken() + ".FLD"
						+ System.getProperty("file.separator");
			}
		}

		return new File(folder.toString() + System.getProperty("file.separator")
				+ queuePath);
	}

	private static File getIndexFile(File folder, String queue) {
		// get file extension (filename)
		int index = queue.lastIndexOf(".");
		// The index is named after the last queue segment, so "A.B.C" gives C.OML inside the C.QUE
		// folder.
		String filename = (index != -1) ? queue.substring(index + 1, queue
				.length()) : queue;
		return new File(getStoryDirectory(folder, queue)
				+ System.getProperty("file.separator") + filename + ".OML"); // .oml
																				// contains
																				// the
																				// queue
	}

	/**
	 * Concatenates all stories and returns the path of the stories file.
	 */
	private File concatenateStories(File folder, String queue, File targetFile)
			throws FileNotFoundException, IOException {
		// read index
		String[] items = readItemList(getIndexFile(folder, queue));

		FileOutputStream output = new FileOutputStream(targetFile);
		// concatenate files
		int i = 0;
		String storyPath = getStoryDirectory(folder, queue)
				+ System.getProperty("file.separator");
		for (i = 0; i < items.length; i++) {
			copyFile(new File(storyPath + items[i]), output);
		}
		// close output
		output.close();
		return targetFile;
	}

	/**
	 * concatenates all stories into a single file.
	 * 
	 * @param folder
	 *            directory containing story files
	 * @param queue
	 *            path to the specific queue
	 * @param targetFile
	 *            path to the output file
	 * @return path to the stories xml document containing all stories in the
	 *         specified queue
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	protected final File writeNsmlDocument(File folder, String queue,
			File targetFile) throws FileNotFoundException, IOException {
		// read index
		String[] items = readItemList(getIndexFile(folder, queue));

		// concatenate files
		int i = 0;
		String storyPath = getStoryDirectory(folder, queue)
				+ System.getProperty("file.separator");

		String prefix = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
				+ "<NSMLRoot>";
		String closeTag = "</NSMLRoot>";

		// The index has already been read at this point, so a missing or unreadable index throws
		// before the output file is created.
		FileOutputStream output = new FileOutputStream(targetFile);
		OutputStreamWriter owriter = new OutputStreamWriter(output, "UTF-8");
		BufferedWriter writer = new BufferedWriter(owriter);

		// The finally block closes the output even when a story file is missing; what was written
		// so far stays in the file, without the closing NSMLRoot tag.
		try {
			writer.write(prefix);
			for (i = 0; i < items.length; i++) {
				File current = new File(storyPath + items[i]);
				writeStory(current, writer);
			}
			writer.write(closeTag);
		} finally {
			// close output
			writer.close();
			owriter.close();
			output.close();
		}
		return targetFile;
	}

	private void writeStory(File storyFile, Writer writer) throws IOException {
		// open single story for reading
		FileInputStream fis = new FileInputStream(storyFile);
		InputStreamReader storyReader = new InputStreamReader(fis, encoding);

		BufferedReader reader = new BufferedReader(storyReader);

		// read story content
		StringBuilder story = new StringBuilder();
		String line = null;
		try {
			// readLine strips line breaks, so the lines of a story are joined with nothing between
			// them.
			while ((line = reader.readLine()) != null) {
				story.append(line);
			}
		} finally {
			// close all in reverse order
			reader.close();
			storyReader.close();
			fis.close();
		}

		// ensure opening nsml tag
		if (story.indexOf("<nsml") != 0) {
			// A story that does not begin exactly with "<nsml" gets an "<nsml>" tag in front;
			// leading whitespace also counts as not beginning with it.
			story.insert(0, "<nsml>");
		}

		// remove "story" tag if present
		try {
			// Only the first "<story>" and the first "</story>" are removed; any later ones stay
			// in the text.
			if (story.indexOf("<story>") != -1) {
				story.replace(story.indexOf("<story>"), story.indexOf("<story>")
						+ "<story>".length(), "");
			}
			if (story.indexOf("</story>") != -1) {
				story.replace(story.indexOf("</story>"), story
						.indexOf("</story>")
						+ "</story>".length(), "");
			}
		} catch (Exception e) {
			FileWriter fw;
			try {
				fw = new FileWriter("C:\\exc.txt");
				fw.write(e.getMessage());
				fw.close();
			} catch (Exception E) {
			
			}
		}

		// convert story

		IStory st = new SimpleStory();
		// The joined and adjusted text is handed to SimpleStory, and the XML it returns, not the
		// raw text, is what gets written.
		st.setNSML(story.toString());
	
		try {
			// If the conversion fails, the story is left out.
			writer.write(st.getXML());
		} catch (StoryIOException e) {
			e.printStackTrace();
		}

	}

	private static void copyFile(File input, OutputStream output)
			throws IOException {
		FileInputStream fis = new FileInputStream(input);
		byte[] buffer = new byte[4096];
		int size = 0;
		// Copies raw bytes in 4096-byte blocks and leaves the output stream open, so the caller
		// can append more files to it.
		while ((size = fis.read(buffer)) != -1) {
			output.write(buffer, 0, size);
		}
		fis.close();
	}
	private String getEncoding() {
		return this.encoding;
	}

	/**
	 * Affects only reads that happen after this call; LocalPrintServer assigns the public field
	 * directly instead.
	 */
	public final void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
