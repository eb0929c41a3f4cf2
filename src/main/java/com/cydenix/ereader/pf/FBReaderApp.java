/*
 * Opens a book and links it to its page view. openBook reads the book file, decrypts it when it is
 * not a zip, loads every entry into memory, and uses META-INF/container.xml to find the book's
 * root folder and its OPF file. It then reads the spine documents in order through
 * ParagraphBuilder and gives the paragraphs to FBView. The resulting Book in Model is shared with
 * the view, which reads its id and title for the header, for saved marks and for the last-page
 * message, so openBook must succeed before any of those run. The constructor registers the popup
 * and video actions that FBView runs by these string keys.
 */
package com.cydenix.ereader.pf;

import android.os.Environment;
import android.widget.Toast;

import com.cydenix.ereader.ActionPopupNote;
import com.cydenix.ereader.ActionReadPopupView;
import com.cydenix.ereader.EPUBReader;
import com.cydenix.ereader.OpenVideoAction;
import com.cydenix.ereader.R;
import com.cydenix.ereader.pz.ZLApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.lingala.zip4j.core.ZipFile;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Resources;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.epub.EpubReader;

/** The reader's application: the open book, its text view, and the actions on them. */
public class FBReaderApp extends ZLApplication {
    public static final String ACTION_READ_POPUP = "readPopup";
    public static final String ACTION_POPUP_NOTE = "popupNote";
    public static final String ACTION_OPEN_VIDEO = "openVideo";
    /**
     * Matched against the end of each entry name, so a container one folder deep still gives the
     * book's root prefix.
     */
    private static final String CONTAINER = "META-INF/container.xml";

    /**
     * Book stays null until openBook completes.
     */
    public final BookModel Model = new BookModel();
    private final EPUBReader myReader;
    private final FBView myView;

    public static final class BookModel {
        public Book Book;
    }

    /** The open book: its id and title, its file, and the files inside it by path. */
    public static final class Book {
        private final long myId;
        private final String myTitle;
        public final BookFile File;
        private final Map<String, byte[]> myEntries;

        Book(long id, String title, BookFile file, Map<String, byte[]> entries) {
            myId = id;
            myTitle = title;
            File = file;
            myEntries = entries;
        }

        public long getId() {
            return myId;
        }

        public String getTitle() {
            return myTitle;
        }

        /** The book's id as text, which also names its cache folder. */
        public String getIdString() {
            return String.valueOf(myId);
        }

        /** The file at path in the book, or null. */
        public byte[] read(String path) {
            return myEntries.get(path);
        }
    }

    /** The book's file as the host named it, and the zip it was read from (its decrypted copy). */
    public static final class BookFile {
        private final String myPath;
        private final String myArchive;

        BookFile(String path, String archive) {
            myPath = path;
            myArchive = archive;
        }

        public String getPath() {
            return myPath;
        }

        public String getArchive() {
            return myArchive;
        }
    }

    /**
     * The view is created and set before the actions, which receive this app and can reach the
     * view through it.
     */
    public FBReaderApp(EPUBReader reader) {
        myReader = reader;
        myView = new FBView(reader, this);
        setView(myView);
        addAction(ACTION_READ_POPUP, new ActionReadPopupView(reader, this));
        addAction(ACTION_POPUP_NOTE, new ActionPopupNote(reader, this));
        addAction(ACTION_OPEN_VIDEO, new OpenVideoAction(reader, this));
    }

    public FBView getTextView() {
        return myView;
    }

    /**
     * Reads the book that options name (target_file, book_id, book_title, aes_key, aes_iv,
     * is_preview, unzip_dynamic) and lays out its text. A file that is not a zip is decrypted
     * with a 16, 24 or 32 byte aes_key first.
     */
    public void openBook(Map<String, String> options) throws Exception {
        String target = options.get("target_file");
        // The fallback id is the path's hash read as an unsigned 32-bit number, so it is never
        // negative; a hash of -1 gives 4294967295.
        long id = target.hashCode() & 0xffffffffL;
        try {
            // A missing book_id makes parseLong throw just as a non-numeric one does, and in both
            // cases the hash id stays.
            id = Long.parseLong(options.get("book_id"));
        } catch (Exception e) {
            // no numeric book_id: the book is named by its path
        }
        byte[] data;
        try (InputStream in = new FileInputStream(target)) {
            data = readAll(in);
        }
        String archive = target;
        String key = options.get("aes_key");
        // A zip begins with the bytes 'P' 'K'; a file shorter than two bytes counts as not a zip.
        boolean isZip = data.length > 1 && data[0] == 'P' && data[1] == 'K';
        // Decryption needs a key whose length is 16, 24 or 32 characters. These match the AES key
        // sizes when each character encodes to one UTF-8 byte. Any other file is opened as it is.
        if (!isZip && key != null && (key.length() == 16 || key.length() == 24 || key.length() == 32)) {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // aes_iv must be present and encode to 16 bytes, one AES block, or init throws.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(options.get("aes_iv").getBytes("UTF-8")));
            data = cipher.doFinal(data);
            // The decrypted book is written to a hidden file in the cache folder, named by the id.
            // From then on the zip reader, the extraction and BookFile all use this copy.
            archive = myReader.getCacheDir() + "/." + id + ".epub";
            try (FileOutputStream out = new FileOutputStream(archive)) {
                out.write(data);
            }
        }

        HashMap<String, byte[]> entries = new HashMap<>();
        String prefix = "";
        // Every file entry is read into memory under its full name. The last entry ending in
        // META-INF/container.xml sets the prefix; "book/META-INF/container.xml" gives "book/", and
        // a container at the top gives "".
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(archive)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                if (entry.isDirectory())
                    continue;
                try (InputStream in = zip.getInputStream(entry)) {
                    entries.put(entry.getName(), readAll(in));
                }
                if (entry.getName().endsWith(CONTAINER))
                    prefix = entry.getName().substring(0, entry.getName().length() - CONTAINER.length());
            }
        }
        HashMap<String, byte[]> content = new HashMap<>();
        Resources resources = new Resources();
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            // Only entries under the prefix are kept, with the prefix removed. This way content,
            // the epublib resources and ParagraphBuilder all use paths relative to the book root.
            if (entry.getKey().startsWith(prefix)) {
                String path = entry.getKey().substring(prefix.length());
                content.put(path, entry.getValue());
                resources.add(new Resource(entry.getValue(), path));
            }
        }
        ContainerFileReader container = new ContainerFileReader();
        byte[] containerData = content.get(CONTAINER);
        // The book is rejected when the container is absent, cannot be parsed, or names no root
        // file.
        if (containerData == null || !container.readQuietly(new ByteArrayInputStream(containerData)) || container.getRootPath() == null)
            throw new IllegalArgumentException("Not an EPUB: " + target);
        String opf = container.getRootPath();
        // The OPF file's folder with its trailing slash: "OEBPS/content.opf" gives "OEBPS/", and
        // "content.opf" gives "" because lastIndexOf returns -1.
        String opfDir = opf.substring(0, opf.lastIndexOf('/') + 1);

        nl.siegmann.epublib.domain.Book epub = new EpubReader().readEpub(resources);
        ParagraphBuilder builder = new ParagraphBuilder(target, archive, prefix);
        for (SpineReference reference : epub.getSpine().getSpineReferences())
            builder.read(reference.getResource().getInputStream(), opfDir + reference.getResource().getHref());

        String title = options.get("book_title");
        // A book_title option overrides the title in the EPUB metadata.
        Model.Book = new Book(id, title == null ? epub.getTitle() : title, new BookFile(target, archive), content);
        // Preview mode is on only for the exact value "YES".
        myView.setModel(builder.getParagraphs(), "YES".equals(options.get("is_preview")));

        // Only for the exact value "NO" is the archive (the decrypted copy, if one was made)
        // extracted into a hidden folder named by the book id under the app's external cache. The
        // host is told that folder when extraction is done.
        if ("NO".equals(options.get("unzip_dynamic"))) {
            String dir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
                    + myReader.getPackageName() + "/cache/." + Model.Book.getIdString();
            new ZipFile(archive).extractAll(dir);
            EPUBReader.listener.unzipEpubFinished(dir);
        }
    }

    /**
     * Reads the stream to its end in 8 KB chunks; the caller's try block closes the stream.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer))
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Forgets what was painted of the marks, and reads them again. */
    public void clearTextCaches() {
        myView.reloadMarks();
    }

    public void resetPageCountSize(int width, int height) {
        myView.setPageSize(width, height);
    }

    /** Tells the reader and the host that there is no page after the last one. */
    public void message_lastpage() {
        Toast.makeText(myReader, R.string.reader_last_page, Toast.LENGTH_SHORT).show();
        // Needs Model.Book, because the host is told the book's id.
        EPUBReader.listener.tryReadLastPage(Model.Book.getIdString());
    }
}
