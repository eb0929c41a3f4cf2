package com.cydenix.ereader.libs;

import java.util.ArrayList;
import java.util.HashMap;

/** What the host app hears from the reader; each call names the book by its book_id. */
public interface EPUBReaderListener {
    void closeBook(String bookId);

    /** A preview reached its end; the full book is free, so the host may download it. */
    void tryDownloadBook(String bookId);

    /** A preview reached its end; the full book must be bought. */
    void tryReadTotalBook(String bookId);

    void tryReadLastPage(String bookId);

    void tryOpenRecommendPage(String bookId);

    void tryDownloadFont(ArrayList<String> fonts, String bookId);

    void tryUpdateProgressOfBook(String bookId, HashMap<String, String> progress);

    void tryViewBookDetail(String bookId);

    void tryViewBookComment(String bookId);

    void tryShareBook(String bookId, String title, String text);

    /** The whole book was unpacked into dir. */
    void unzipEpubFinished(String dir);
}
