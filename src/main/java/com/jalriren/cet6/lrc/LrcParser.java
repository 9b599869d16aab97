/*
 * Reads timed lyric files, decrypting them first to a ".tmp" sibling when asked, into LrcBean
 * items sorted by SortComparator. It then turns those items, or raw file lines, into exercise
 * models: word lists, word-choice sentence questions, word-order tasks, fill-in blanks, read-aloud
 * sentences, and spot-read word, sort and cloze items. Most builders share one line format: "|"
 * splits English from Chinese, "{...}" carries a word note, "[...]" wraps a phonetic or leading
 * header, and "#" marks answer words. Sentence ids join mId with Utils.getFourDigits of the item
 * index plus one. Other helpers map numeric lyric types to file suffixes, URL keys and MusicBean
 * URLs, shift item times after audio edits, and write items back as "[time] text" lines.
 */
package com.jalriren.cet6.lrc;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.util.Log;

import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.crypt.CryptAES;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.dao.WordUtilDao;
import com.jalriren.cet6.entity.SentenceWordOptionEntity;
import com.jalriren.cet6.entity.SentenceWordQuestionEntity;
import com.jalriren.cet6.gson.InterfereGson;
import com.jalriren.cet6.utils.CourseWordUtil;
import com.jalriren.cet6.utils.CutUtil;
import com.jalriren.cet6.utils.DeleteAudioUtil;
import com.jalriren.cet6.utils.FileUtils;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.MyException;
import com.jalriren.cet6.utils.OptionUtil;
import com.jalriren.cet6.utils.SentenceOverallFill;
import com.jalriren.cet6.utils.SentenceOverallRead;
import com.jalriren.cet6.utils.SentenceQuestionUtil;
import com.jalriren.cet6.utils.SentenceSortUtil;
import com.jalriren.cet6.utils.SortComparator;
import com.jalriren.cet6.utils.SpotReadSentenceClozeUtil;
import com.jalriren.cet6.utils.SpotReadSentenceSortUtil;
import com.jalriren.cet6.utils.SpotReadSentenceWordUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every member is static and the class keeps no fields; the methods work only on their arguments,
 * files on disk, and the application instance's DAO session and user info.
 */
public class LrcParser {

    /**
     * Returns an empty LrcBean, never null, when lrcFile does not exist. Only lines whose bracket
     * header holds a colon are used: "digits:..." headers become timed items, "ti" and "ar" fill
     * title and artist, and anything else is dropped. Read errors are printed, and the items
     * parsed up to that point are still sorted and returned.
     */
    public static LrcBean parserLrcFromFile(String lrcFile, boolean isEncrypt, String tag) {
        Log.d("LrcParser","lrcFile="+lrcFile);
        LrcBean lrcBean = new LrcBean();
        boolean isTempLrc = false;
        // A path containing "_temp" marks a temp-format lyric whose bodies are restructured by
        // getTureTempLrc, unless the caller passes tag "temp", which keeps the raw body. tag must
        // be non-null because equals is called on it.
        if(lrcFile.contains("_temp") && !tag.equals("temp")){
            isTempLrc = true;
        }
        File srcFile = new File(lrcFile);
        if(!srcFile.exists()){
            return lrcBean;
        }
        File parseFile = srcFile;
        // The decrypted copy is always written to lrcFile + ".tmp" and parsed from there, leaving
        // the source file unchanged; tag is passed on to CryptAES.decodeFile.
        if(isEncrypt){
            parseFile = new File(lrcFile+".tmp");
        }
        if(isEncrypt) {
            CryptAES.decodeFile(srcFile, parseFile, tag);
        }

        // The charset name comes from FileUtils.getFileIncode on the file actually parsed, so the
        // decrypted copy is what gets inspected when isEncrypt is true.
        String fileFormat = FileUtils.getFileIncode(parseFile);
        try {
            FileInputStream fis = new FileInputStream(parseFile);
            BufferedInputStream in = new BufferedInputStream(fis);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, fileFormat));
            String l = null;
            while ((l = reader.readLine()) != null){
                l = Utils.formatBomToString(l);
                String headStr = getHeaderContent(l);
                // Example: "[01:02.50]hello" has header "01:02.50"; split on ':' gives tmp[0] =
                // "01", which is all digits, so it becomes a timed item with time 62500 ms and
                // content "hello".
                if(headStr.contains(":")) {
                    String[] tmp = headStr.split(":");
                    if (TextUtils.isDigitsOnly(tmp[0])) {
                        LrcTimeItem lrcTimeItem = new LrcTimeItem();
                        lrcTimeItem.time = convertTime(headStr);
                        String content = getBodyContent(l);
                        if (isTempLrc) {
                            // Runs before the "<>" replacement below, so the CRLFs that
                            // getTureTempLrc inserts and the ones "<>" produces end up mixed in
                            // the same content.
                            content = getTureTempLrc(content);
                        }
                        // One item may carry several lines; getWordUtils and the second
                        // getSentenceQuestionUtils later split content on CRLF to read one word
                        // entry per line.
                        if (content.contains("<>")) {
                            content = content.replace("<>", "\r\n");
                        }
                        lrcTimeItem.content = content;
                        lrcBean.items.add(lrcTimeItem);
                    } else if ("ti".equals(tmp[0])) {
                        // Only the text between the first and second colon is kept, so "[ti:a:b]"
                        // gives ti = "a"; "[ti:]" gives "" through the length check.
                        lrcBean.ti = tmp.length > 1 ? tmp[1] : "";
                    } else if ("ar".equals(tmp[0])) {
                        lrcBean.ar = tmp.length > 1 ? tmp[1] : "";
                    }
                }
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sorting runs after the whole file is read, so file order does not matter. Builders
        // further down read items.get(i + 1).time as an item's end time, and initLrcBeanItem scans
        // backwards by time, so both depend on this sorted order.
        Comparator comparator = new SortComparator();
        Collections.sort(lrcBean.items , comparator);
        return lrcBean;

    }

    /**
     * Splits content on "|", removes each "{...}" note from every part, and moves the notes to the
     * end, one per line. Example: "go {v.去}|走" gives parts "go {v.去}" and "走"; the note and its
     * leading space are removed, leaving "go"; the result is "go\r\n走\r\n{v.去}". The trailing CRLF
     * is cut at the end.
     */
    public static String getTureTempLrc(String content) {
        String s = "";
        String[] ss = content.split("\\|");
        String b = "";
        for(String p : ss){
            Log.d("tempLrc",p);
            // The loop expects the first '}' in the part to close the first '{'. replace removes
            // every copy of the same note at once, so a repeated note is appended to s only once
            // per pass.
            while (p.contains("{")){
                int first = p.indexOf("{");
                int end = p.indexOf("}");
                String c = p.substring(first,end+1);
                // When a space directly precedes the note, that space goes too, so "go {v.去}"
                // becomes "go" rather than "go ".
                if(first > 0 && p.substring(first-1,first).equals(" ")){
                    p = p.replace(" "+c,"");
                }else{
                    p = p.replace(c,"");
                }

                s += c+"\r\n";
            }
            b += p+"\r\n";
        }
        // All notes follow all text parts, so the note lines always sit after the text lines in
        // the result.
        b += s;
        int f = b.lastIndexOf("\r\n");
        if(f != -1){
            b = b.substring(0,f);
        }
        return b;

    }

    /**
     * Looks up the current user's own lyric under the user directory, in a folder named by uid.
     * The file name is musicId followed directly by musicTitle. Returns null when the file is
     * missing, unlike parserLrcFromFile, which returns an empty bean. The file is read
     * unencrypted.
     */
    public static LrcBean playMyLrc(String musicId,String musicTitle) {
        // Needs MusicApplication.instance.getUserInfo() to be non-null.
        String myLrcPath = MusicUtil.getUserDir() + "lrc/" + MusicApplication.instance.getUserInfo().getUid() + "/lrc/" + musicId + musicTitle + ".lrc";
        LrcBean myLrcBean = null;
        File file = new File(myLrcPath);
        if (file.exists()) {
            myLrcBean = LrcParser.parserLrcFromFile(myLrcPath, false,"playMyLrc");
        }
        return myLrcBean;
    }

    /**
     * Collects word entries from a word-note lyric. Each CRLF-separated line of an item holding
     * both brackets is parsed by getWordUtil. Words whose name already loads from WordUtilDao are
     * left out, and duplicates are then removed in order by Utils.removeDuplicateWithOrder.
     */
    public static List<WordUtil> getWordUtils(String path,String mId) {
        WordUtilDao wordUtilDao = MusicApplication.instance.getDaoSession().getWordUtilDao();
        List<WordUtil> utils = new ArrayList<>();
        // The file counts as encrypted when a ".tmp" sibling already exists. encodeLrc creates
        // such a file beside each file it encrypts, and parserLrcFromFile writes its decrypted
        // copy to that same path.
        File file = new File(path+".tmp");
        LrcBean lrcBean = LrcParser.parserLrcFromFile(path, file.exists(),"getWordUtils");
        if (lrcBean != null) {
            for (LrcTimeItem lrcTimeItem : lrcBean.items) {
                String content = lrcTimeItem.content;
                if (!TextUtils.isEmpty(content) && content.contains("[") && content.contains("]")) {
                    String[] split = content.split("\r\n");
                    for (String s : split) {
                        WordUtil wordUtil = getWordUtil(s, mId);
                        if (wordUtil != null) {
                            // The DAO is keyed by word name, so only words not yet stored are
                            // returned.
                            if(wordUtilDao.load(wordUtil.getWordName()) == null){
                                utils.add(wordUtil);
                            }
                        }
                    }
                }
            }
        }
        return Utils.removeDuplicateWithOrder(utils);
    }

    /**
     * Builds words from course entries instead of a file. A null list yields an empty result.
     * Entries that getWordUtil rejects are skipped, and so are words already stored in
     * WordUtilDao. With type 0 only words whose ismp3 is 1 are kept; any other type keeps every
     * new word.
     */
    public static List<WordUtil> getWordUtils(String mId, List<CourseWordUtil> courseWordUtils,int type) {
        List<WordUtil>  wordUtils = new ArrayList<>();
        WordUtilDao wordUtilDao = MusicApplication.instance.getDaoSession().getWordUtilDao();
        if(courseWordUtils!= null) {
            for (CourseWordUtil courseWordUtil : courseWordUtils) {
                String s = courseWordUtil.getWord();
                WordUtil wordUtil = getWordUtil(s, mId);
                if (wordUtil == null) {
                    continue;
                }
                // The English comment is appended after a "|", so translation "n.苹果" with comment
                // "apple" becomes "n.苹果|apple".
                if(!TextUtils.isEmpty(courseWordUtil.getEn_comment())){
                    wordUtil.setWordTranslate(wordUtil.getWordTranslate()+"|"+courseWordUtil.getEn_comment());
                }
                // ismp3 is copied from the course entry before the type filter below reads it, so
                // the filter sees the course value.
                wordUtil.setIsmp3(courseWordUtil.getIsmp3());
                if (wordUtil != null) {
                    if (wordUtilDao.load(wordUtil.getWordName()) == null) {
                        if(type == 0){
                            if(wordUtil.getIsmp3() == 1) {
                                wordUtils.add(wordUtil);
                            }
                        }else{
                            wordUtils.add(wordUtil);
                        }
                    }
                }
            }
        }
        return Utils.removeDuplicateWithOrder(wordUtils);
    }

    /**
     * Splits a line of the form "name [phonetic] translation" at the first '[' and the last ']'.
     * Example: "apple [ˈæpl] n.苹果" gives name "apple", phonogram "[ˈæpl]" and translation "n.苹果".
     * Returns null unless all three parts are non-empty after trimming; s must be non-null.
     */
    public static WordUtil getWordUtil(String s, String mId) {
        if (s.contains("[") && s.contains("]")) {
            String name = s.substring(0, s.indexOf("[")).trim();
            // Taking the last ']' keeps phonetics that hold their own brackets in one piece,
            // brackets included.
            String wordPhonogram = s.substring(s.indexOf("["), s.lastIndexOf("]") + 1).trim();
            String wordTranslate = s.substring(s.lastIndexOf("]") + 1, s.length()).trim();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(wordPhonogram) && !TextUtils.isEmpty(wordTranslate)) {
                WordUtil wordUtil = new WordUtil();
                wordUtil.setWordName(name);
                wordUtil.setWordPhonogram(wordPhonogram);
                wordUtil.setWordTranslate(wordTranslate);
                wordUtil.setMId(mId);
                return wordUtil;
            }
        }
        return null;
    }

    /**
     * Builds one question per server entity. Start and end are read in seconds and stored in ms.
     * Each option carries only its val as the translation, with empty name and phonogram. English
     * and Chinese text come from the two beans through Utils.getLrcString at the question's start
     * time.
     */
    public static List<SentenceQuestionUtil> getSentenceQuestionUtils(LrcBean enLrcBean, LrcBean cnLrcBean, List<SentenceWordQuestionEntity> sentenceWordQuestionEntities) {
        List<SentenceQuestionUtil> sentenceQuestionUtils = new ArrayList<>();
        for (SentenceWordQuestionEntity entity : sentenceWordQuestionEntities){
            SentenceQuestionUtil sentenceQuestionUtil = new SentenceQuestionUtil();
            // The multiply and cast cut off sub-millisecond parts: 2.5 becomes 2500 and 1.0004
            // becomes 1000.
            sentenceQuestionUtil.setStartTime((int)(entity.start*1000.0));
            sentenceQuestionUtil.setEndTime((int)(entity.end*1000.0));
            sentenceQuestionUtil.setUserAnswers(new ArrayList<Integer>());
            sentenceQuestionUtil.setUserAnswers2(new ArrayList<Integer>());
            List<Integer> answer = new ArrayList<>();
            List<WordUtil> wordUtils = new ArrayList<>();
            for(SentenceWordOptionEntity optionEntity : entity.opt){
                WordUtil wordUtil = new WordUtil();
                wordUtil.setWordName("");
                wordUtil.setWordPhonogram("");
                wordUtil.setWordTranslate(optionEntity.val);
                wordUtils.add(wordUtil);
            }
            sentenceQuestionUtil.setOptions(wordUtils);
            sentenceQuestionUtil.setSentenceId(entity.qid);
            sentenceQuestionUtil.setEnContent(Utils.getLrcString(enLrcBean, sentenceQuestionUtil.getStartTime()));
            sentenceQuestionUtil.setCnContent(Utils.getLrcString(cnLrcBean, sentenceQuestionUtil.getStartTime()));
            // tId is the last three characters of qid, so qid must be at least three characters
            // long; "A1B007" gives "007".
            sentenceQuestionUtil.settId(entity.qid.substring(entity.qid.length()-3,entity.qid.length()));
            // Each right word is mapped to the index of the first option whose word equals it.
            // Example: options "a", "b", "c" with right "c", "a" give answers [2, 0]. A right word
            // that matches no option adds nothing.
            for (String s : entity.right){
                int index = 0;
                for(SentenceWordOptionEntity optionEntity : entity.opt){
                    if(s.equals(optionEntity.word)){
                        answer.add(index);
                        break;
                    }
                    index++;
                }
            }
            sentenceQuestionUtil.setAnswers(answer);
            sentenceQuestionUtils.add(sentenceQuestionUtil);
        }
        return sentenceQuestionUtils;
    }

    /**
     * Works in two passes over parallel beans: lrcBean holds the word notes, while enLrcBean and
     * cnLrcBean hold the texts at the same indexes. Pass one makes a question per item and
     * collects every parsed word into a random pool. Pass two numbers the questions, pads each
     * with distractors up to six options, shuffles them and records where the correct options
     * landed.
     */
    public static List<SentenceQuestionUtil> getSentenceQuestionUtils(LrcBean lrcBean, LrcBean enLrcBean,LrcBean cnLrcBean, String mId,List<WordUtil> allWordUtils) {
        List<WordUtil> randomWordUtils = new ArrayList<>();
        List<SentenceQuestionUtil> sentenceQuestionUtils = new ArrayList<>();
        if (lrcBean != null) {
            // Items 0 and size-1 are skipped. The same i indexes all three beans, and
            // enLrcBean.items.get(i) is read before the size checks below, so enLrcBean must be
            // non-null with at least as many items as lrcBean.
            for (int i = 1; i < lrcBean.items.size()-1; i++) {
                String enContent = enLrcBean.items.get(i).content;
                if(TextUtils.isEmpty(enContent)){
                    continue;
                }
                LrcTimeItem lrcTimeItem = lrcBean.items.get(i);
                SentenceQuestionUtil sentenceQuestionUtil = new SentenceQuestionUtil();
                sentenceQuestionUtil.setSentenceId(mId+Utils.getFourDigits(i+1));
                String content = lrcTimeItem.content;
                sentenceQuestionUtil.setStartTime(lrcTimeItem.time);
                // When a bean lacks item i, the literal "123" is stored as its text.
                if(enLrcBean == null || enLrcBean.items.size() == 0 || enLrcBean.items.size() <= i ){
                    sentenceQuestionUtil.setEnContent("123");
                }else{
                    sentenceQuestionUtil.setEnContent(enLrcBean.items.get(i).content);
                }
                if(cnLrcBean == null || cnLrcBean.items.size() == 0 || cnLrcBean.items.size() <= i ){
                    sentenceQuestionUtil.setCnContent("123");
                }else{
                    sentenceQuestionUtil.setCnContent(cnLrcBean.items.get(i).content);
                }
                if ((i+1) == lrcBean.items.size()) {
                    sentenceQuestionUtil.setEndTime(-1);
                } else {
                    // The end time is the next item's start time; since i stops at size-2, index i
                    // + 1 always exists here.
                    sentenceQuestionUtil.setEndTime(lrcBean.items.get(i + 1).time);
                }
                List<WordUtil> optionWordUtils = new ArrayList<>();
                if (!TextUtils.isEmpty(content) && content.contains("[") && content.contains("]")) {
                    String[] split = content.split("\r\n");

                    for (String s : split) {
                        WordUtil wordUtil = getWordUtil(s, mId);
                        if (wordUtil != null) {
                            randomWordUtils.add(wordUtil);
                            // Only words that Utils.countStr finds zero or one times in the
                            // English line become correct options. A word found twice or more
                            // still goes into the random pool.
                            int count  = Utils.countStr(enLrcBean.items.get(i).content,wordUtil.getWordName(),0);
                            if(count == 0 || count ==1) {
                                optionWordUtils.add(wordUtil);
                            }
                        }
                    }
                }
                // Removes random entries until six remain. A new empty set is passed for each
                // removal, so no earlier pick carries over to the next one.
                while (optionWordUtils.size() > 6){
                    optionWordUtils.remove(Utils.getRandomInt(new ArraySet<Integer>(),optionWordUtils.size()));
                }
                sentenceQuestionUtil.setOptions(optionWordUtils);
                sentenceQuestionUtils.add(sentenceQuestionUtil);
            }
            // When the caller's full word list is larger than the words gathered here, it replaces
            // the pool, giving a wider choice of distractors; a null list keeps the gathered
            // words.
            if(allWordUtils != null && allWordUtils.size() > randomWordUtils.size()){
                randomWordUtils = allWordUtils;
            }
            Utils.removeDuplicateWithOrder(randomWordUtils);
            for(int j = 0; j < sentenceQuestionUtils.size();j++){
                List<WordUtil> answerWordUtils = new ArrayList<>();
                SentenceQuestionUtil sentenceQuestionUtil = sentenceQuestionUtils.get(j);
                // tId follows the position j among built questions, not the item index, so it
                // stays consecutive even where empty English lines were skipped.
                sentenceQuestionUtil.settId(Utils.getThreeDigits(j));
                List<WordUtil> optionWordUtils = sentenceQuestionUtil.getOptions();
                // This snapshot holds only the correct options. Distractors are added to
                // optionWordUtils, the same list the question holds, so answer indexes are found
                // later against that final list.
                answerWordUtils.addAll(optionWordUtils);
                // Pool indexes whose word name matches a correct option are pre-marked, so those
                // words are never drawn again as distractors.
                Set<Integer> existRandom = new ArraySet<>();
                for(int i = 0; i < randomWordUtils.size(); i++){
                    for(WordUtil wordUtil :answerWordUtils){
                        if(wordUtil.getWordName().equals(randomWordUtils.get(i).getWordName())){
                            existRandom.add(i);
                        }
                    }
                }
                // The count is taken before any distractor is added, so the loop bound stays fixed
                // as options grow. Example: 2 correct options give 4 draws to fill.
                int optionWordUtilsSize = optionWordUtils.size();
                // Distractors are drawn until there are six options or every pool index is used. A
                // draw is retried (i--) when its translation is already present, its word is in the
                // English line, or its translation, after the first '.', is in the Chinese line.
                // Example: "n.苹果" is compared as "苹果".
                for(int i = 0 ;i<6-optionWordUtilsSize; i++){
                    if(existRandom.size() >= randomWordUtils.size()){
                        break;
                    }
                    int index = Utils.getRandomInt(existRandom,randomWordUtils.size());
                    WordUtil randomWordUtil = randomWordUtils.get(index);
                    String enContent = sentenceQuestionUtil.getEnContent();
                    String cnContent = sentenceQuestionUtil.getCnContent();
                    String wordTranslate = randomWordUtil.getWordTranslate();
                    wordTranslate = wordTranslate.substring(wordTranslate.indexOf(".") + 1, wordTranslate.length());
                    if(!checkWordUtilIsExist(optionWordUtils,randomWordUtil) && !enContent.toLowerCase().contains(randomWordUtil.getWordName().toLowerCase()) && !cnContent.contains(wordTranslate)){
                        optionWordUtils.add(randomWordUtil);
                    }else{
                        i--;
                    }
                }
                // After shuffling, correct options are at unknown positions, so they are found
                // again by name below.
                Collections.shuffle(optionWordUtils);
                sentenceQuestionUtil.setOptions(optionWordUtils);
                existRandom.clear();
                List<Integer> answer = new ArrayList<>();
                sentenceQuestionUtil.setUserAnswers(new ArrayList<Integer>());
                sentenceQuestionUtil.setUserAnswers2(new ArrayList<Integer>());
                // Each correct word is matched by name to its first position in the shuffled list.
                // Example: if "go" lands at index 3, 3 goes into the answers. Answers therefore
                // follow the order of answerWordUtils, not index order.
                for (WordUtil wordUtil :answerWordUtils){
                    for(int i= 0 ;i< optionWordUtils.size();i++) {
                        if (wordUtil.getWordName().equals(optionWordUtils.get(i).getWordName())) {
                            existRandom.add(i);
                            answer.add(i);
                            break;
                        }
                    }
                }
                sentenceQuestionUtil.setAnswers(answer);
            }
        }
        return sentenceQuestionUtils;
    }

    /**
     * Compares translations, not names, so two different words sharing one translation count as
     * already present.
     */
    private static boolean checkWordUtilIsExist(List<WordUtil> wordUtils, WordUtil wordUtil) {
        for(WordUtil w : wordUtils){
            if(w.getWordTranslate().equals(wordUtil.getWordTranslate())){
                return true;
            }
        }
        return false;
    }

    /**
     * Makes one word-order task per non-empty English item, skipping the first and last items.
     * getTrueContent rejoins punctuation-only tokens onto the preceding word, '#' marks are
     * removed, and the options are a shuffled copy of the ordered answers. id 2 sets total to 30%
     * of the word count, and id 3 to 20%. Example: 10 words with id 2 gives 3.0. Other ids leave
     * total unset.
     */
    public static List<SentenceSortUtil> getSentenceSoreUtils(LrcBean enLrcBean, int id, String mId) {
        List<SentenceSortUtil> sentenceSortUtils = new ArrayList<>();
        if (enLrcBean != null) {
            for (int i = 1; i < enLrcBean.items.size() - 1; i++) {
                LrcTimeItem l = enLrcBean.items.get(i);
                String enContent = l.content;
                if (!TextUtils.isEmpty(enContent)) {
                    SentenceSortUtil sentenceSortUtil = new SentenceSortUtil();
                    sentenceSortUtil.setSentenceId(mId + Utils.getFourDigits(i + 1));
                    // Splitting on single spaces yields empty tokens for runs of spaces;
                    // getTrueContent and the isEmpty check below absorb them.
                    String[] contents = enContent.trim().split(" ");
                    String trueContent = getTrueContent(contents);
                    contents = trueContent.trim().split(" ");
                    List<String> answers = new ArrayList<>();
                    List<String> options = new ArrayList<>();
                    for (String s : contents) {
                        Utils.formatBomToString(s);
                        s = s.replace("#","");
                        if (!TextUtils.isEmpty(s)) {
                            answers.add(s);
                            options.add(s);
                        }
                    }
                    // Only options are shuffled; answers keep sentence order and act as the
                    // reference.
                    Collections.shuffle(options);
                    if (id == 2) {
                        sentenceSortUtil.setTotal(answers.size() * 0.3);
                    } else if (id == 3) {
                        sentenceSortUtil.setTotal(answers.size() * 0.2);
                    }
                    sentenceSortUtil.setAnswers(answers);
                    sentenceSortUtil.setIsSubmit(false);
                    sentenceSortUtil.setSubmit2(false);
                    sentenceSortUtil.setSubmit3(false);
                    sentenceSortUtil.setSubmit4(false);
                    sentenceSortUtil.setOptions(options);
                    sentenceSortUtil.setUserAnswers(new ArrayList<String>());
                    sentenceSortUtil.setUserAnswers2(new ArrayList<String>());
                    sentenceSortUtil.setUserAnswers3(new ArrayList<String>());
                    sentenceSortUtil.setUserAnswers4(new ArrayList<String>());
                    sentenceSortUtil.setSelectOption(new ArrayList<Integer>());
                    sentenceSortUtil.setSelectOption2(new ArrayList<Integer>());
                    sentenceSortUtil.setSelectOption3(new ArrayList<Integer>());
                    sentenceSortUtil.setSelectOption4(new ArrayList<Integer>());
                    sentenceSortUtil.setStartTime(l.time);
                    if ((i + 1) == enLrcBean.items.size()) {
                        sentenceSortUtil.setEndTime(-1);
                    } else {
                        // End time is the following item's start; i never reaches the last index,
                        // so i + 1 is valid.
                        sentenceSortUtil.setEndTime(enLrcBean.items.get(i + 1).time);
                    }
                    sentenceSortUtils.add(sentenceSortUtil);
                }
            }
        }
        return sentenceSortUtils;
    }

    /**
     * Tokens holding at least one character that Utils.isLetter or Utils.isNum accepts get a
     * leading space; other tokens are glued to what came before. Example: "Hello", ",", "world",
     * "!" give " Hello, world!". The result starts with a space, so callers trim it or drop empty
     * tokens after splitting.
     */
    private static String getTrueContent(String[] contents) {
        String trueContent = "";
        for (String s : contents) {
            char[] chars = s.trim().toCharArray();
            boolean isLetter = false;
            for (char c : chars) {
                if (Utils.isLetter(String.valueOf(c)) || Utils.isNum(String.valueOf(c))) {
                    isLetter = true;
                    break;
                }
            }
            if (isLetter) {
                trueContent = trueContent + " " + s;
            } else {
                trueContent = trueContent + s;
            }
        }
        return trueContent;
    }

    /**
     * Builds fill-in items from a temp-format bean, skipping the first and last items. An item
     * qualifies only when it holds '{', '}', '[', ']' and '|' and splitting on '#' gives fewer
     * than five pieces. Only the text before the first '|' is used, cut at each '}' so every
     * segment is "text {note". titles always starts with one " " entry.
     */
    public static List<SentenceOverallFill> getSentenceOverallFill(LrcBean tempLrcBean, String mId) {
        List<SentenceOverallFill> sentenceOverallFills = new ArrayList<>();
        if (tempLrcBean != null) {
            for (int i = 1; i < tempLrcBean.items.size() - 1; i++) {
                LrcTimeItem l = tempLrcBean.items.get(i);
                String title = l.content;
                String[] cotents = title.split("#");
                if (!TextUtils.isEmpty(title) && title.contains("{") && title.contains("}") && title.contains("[") && title.contains("]") && title.contains("|") && (cotents.length - 1)<4) {
                    SentenceOverallFill sentenceOverallFill = new SentenceOverallFill();
                    List<String> titles = new ArrayList<>();
                    List<String> answers = new ArrayList<>();
                    List<String> myAnswers = new ArrayList<>();
                    titles.add(" ");
                    sentenceOverallFill.setSentenceId(mId + Utils.getFourDigits(i + 1));
                    // Example: "I #like## {like [laɪk] v.喜欢} it|我喜欢它" gives segments "I #like##
                    // {like [laɪk] v.喜欢" and " it". The first gives title "I", a blank and answer
                    // "like"; the second gives title "it". Final titles: " ", "I", "___", "it".
                    String[] temp1 = title.split("\\|");
                    String[] temp2 = temp1[0].split("\\}");
                    for(String s : temp2){
                        if(s.contains("{")){
                            String t = s.split("\\{")[0];
                            if(t.contains("#")){
                                // "##" ends a marked answer; it is turned into "***" so that
                                // splitting on the single '#' that opens the mark isolates the
                                // piece. Example: "I #like## " becomes "I #like*** ", then splits
                                // into "I " and "like*** ".
                                t = t.replace("##", "***");
                                String[] ts1 = t.split("#");
                                for(String tt : ts1){
                                    if(tt.contains("***")){
                                        String answer = tt.replace("***", "").trim();
                                        String[] answerS = answer.split(" ");
                                        // A multi-word marked answer becomes one blank per word,
                                        // so "#look at##" adds answers "look" and "at" and two
                                        // "___" titles.
                                        if(answerS.length>1){
                                            for(String as: answerS){
                                                answers.add(as);
                                                titles.add("___");
                                                myAnswers.add("");
                                            }
                                        }else {
                                            answers.add(answer);
                                            titles.add("___");
                                            myAnswers.add("");
                                        }
                                    }else {
                                        String[] ts3 = tt.split(" ");
                                        for (String ttt : ts3) {
                                            if (!TextUtils.isEmpty(ttt)) {
                                                titles.add(ttt);
                                            }
                                        }
                                    }
                                }
                            }else{
                                String[] ts2 = t.trim().split(" ");
                                for(int j =0 ; j<ts2.length;j++){
                                    if(j == ts2.length-1){
                                        answers.add(ts2[j]);
                                        titles.add("___");
                                        // Every blank adds an answer, a "___" title and an empty
                                        // user answer together, so answers and userAnswers stay
                                        // index-aligned.
                                        myAnswers.add("");
                                    }else{
                                        if(!TextUtils.isEmpty(ts2[j])){
                                            titles.add(ts2[j]);
                                        }
                                    }
                                }
                            }
                        }else{
                            String[] fillTitles = s.split(" ");
                            for(String t : fillTitles) {
                                if (!TextUtils.isEmpty(t)) {
                                    titles.add(t);
                                }
                            }
                        }
                    }

                    sentenceOverallFill.setStartTime(l.time);
                    if ((i + 1) == tempLrcBean.items.size()) {
                        sentenceOverallFill.setEndTime(-1);
                    } else {
                        sentenceOverallFill.setEndTime(tempLrcBean.items.get(i + 1).time);
                    }
                    sentenceOverallFill.setAnswers(answers);
                    sentenceOverallFill.setTitles(titles);
                    sentenceOverallFill.setUserAnswers(myAnswers);
                    sentenceOverallFills.add(sentenceOverallFill);
                }
            }
        }
        return sentenceOverallFills;
    }

    /**
     * Makes a read-aloud sentence for each non-empty English item, skipping the first and last
     * items; '#' marks are removed first. Chinese text is taken from cnLrcBean at the same index,
     * so that bean needs at least as many items as enLrcBean minus one.
     */
    public static List<SentenceOverallRead> getSentenceOverallReadUtils(LrcBean enLrcBean, LrcBean cnLrcBean, String mId) {
        List<SentenceOverallRead> sentenceOverallReads = new ArrayList();
        for (int i = 1; i < enLrcBean.items.size() - 1; i++) {
            LrcTimeItem lrcTimeItem = enLrcBean.items.get(i);
            String content = lrcTimeItem.content.replace("#","");
            if (!TextUtils.isEmpty(content)) {
                SentenceOverallRead sentenceOverallRead = new SentenceOverallRead();
                sentenceOverallRead.setSentenceId(mId + Utils.getFourDigits(i + 1));
                sentenceOverallRead.setStartTime(lrcTimeItem.time);
                if ((i + 1) == enLrcBean.items.size()) {
                    sentenceOverallRead.setEndTime(-1);
                } else {
                    sentenceOverallRead.setEndTime(enLrcBean.items.get(i + 1).time);
                }
                // Tokens whose first character Utils.isLetter accepts get a leading space, and
                // others are glued on, so "Hello , world" becomes "Hello, world". Unlike
                // getTrueContent, only the first character is tested, and digits are not checked.
                String[] contents = content.trim().split(" ");
                String trueContent = "";
                for (String s : contents) {
                    char[] chars = s.trim().toCharArray();
                    if (0 < chars.length) {
                        char c = chars[0];
                        if (Utils.isLetter(String.valueOf(c))) {
                            trueContent = trueContent + " " + s;
                        } else {
                            trueContent = trueContent + s;
                        }
                    }
                }
                trueContent = trueContent.trim();
                sentenceOverallRead.setEnContent(trueContent);
                sentenceOverallRead.setCnContent(cnLrcBean.items.get(i).content);
                sentenceOverallRead.setLeakWords(new ArrayList<Integer>());
                sentenceOverallRead.setRepeatWords(new ArrayList<Integer>());
                List<Integer> wordScores = new ArrayList<>();
                List<Integer> pauses = new ArrayList<>();
                contents = trueContent.split(" ");
                for (int j = 0; j < contents.length; j++) {
                    wordScores.add(0);
                    pauses.add(0);
                }
                sentenceOverallReads.add(sentenceOverallRead);
            }
        }
        return sentenceOverallReads;
    }

    /**
     * Returns the text between a leading '[' and the first ']'; "[ti:Song]x" gives "ti:Song". The
     * result is "" when the line does not start with '[', has no ']', or contains U+FFFD, the
     * Unicode replacement character, so the parser skips such lines.
     */
    public static String getHeaderContent(String content) {
        String head = "";
        String s = Utils.formatBomToString(content);
        if (s != null && s.contains("]") && !s.contains("\uFFFD") && s.indexOf("[") == 0) {
            int start = s.indexOf("[") + 1;
            int end = s.indexOf("]");
            head = s.substring(start, end);
        }
        return head;

    }

    /**
     * Returns the text after the first ']', trimmed, with U+00A0 non-breaking spaces turned into
     * plain spaces; "[00:01.00] hello" gives "hello". String.trim does not remove U+00A0, so one
     * at either end stays as a plain space. A line with no ']' gives "".
     */
    public static String getBodyContent(String content) {
        String body = "";
        if (content != null && content.contains("]")) {
            int start = content.indexOf("]") + 1;
            body = content.substring(start);
            if (!TextUtils.isEmpty(body)) {
                body = body.trim();
            }
            body = body.replace("\u00A0"," ");
        }
        return body;
    }

    /**
     * Converts "[h:]m:s.ff" to ms. Fields are read from the right as seconds, minutes and hours,
     * and the fraction has a '0' appended. Example: "1:02:03.45" gives fraction "450" and 3600 +
     * 120 + 3 = 3723 s, so 3723450. "01:02.5" gives 62050. Returns -1 when there is no '.'. A
     * non-numeric field throws NumberFormatException, which is not caught here.
     */
    public static int convertTime(String time) {
        String s = Utils.formatBomToString(time);
        int result = -1;
        if (!TextUtils.isEmpty(s) && s.contains(".")) {
            // Appending '0' turns two-digit hundredths into milliseconds: "50" becomes 500.
            String mTime = s.substring(s.lastIndexOf(".") + 1, s.length()) + "0";
            String[] str = s.substring(0, s.lastIndexOf(".")).split(":");
            int lenght = str.length;
            int t = 0;
            int f = 0;
            for (int i = lenght - 1; i >= 0; i--) {
                if (i == 0) {
                    f = 1;
                } else if (i == 1) {
                    f = 60;
                } else if (i == 2) {
                    f = 60 * 60;
                }
                t += Integer.valueOf(str[lenght - i - 1]) * f;
            }
            result = t * 1000 + Integer.parseInt(mTime);
        }
        return result;
    }

    /**
     * Returns null when the file is missing. Reads the non-empty lines, then finds two optional
     * sections: lines between the first two marker lines containing "-------", and lines between
     * the first two containing "=====". Lines before the earlier opening marker are kept as they
     * are. The dash section follows in groups of six lines, then the equals section as one entry,
     * each wrapped in its own marker entries.
     */
    public static ArrayList<String> getUserEditLrc(String lrcFile, boolean isEncrypt) {
        List<String> editLrcList = new ArrayList<>();
        File srcFile = new File(lrcFile);
        if(!srcFile.exists()){
            return null;
        }
        File parseFile = srcFile;
        if(isEncrypt){
            parseFile = new File(lrcFile+".tmp");
        }
        if(isEncrypt) {
            CryptAES.decodeFile(srcFile, parseFile, "getUserEditLrc");
        }

        String fileFormat = FileUtils.getFileIncode(parseFile);
        try {
            FileInputStream fis = new FileInputStream(parseFile);
            BufferedInputStream in = new BufferedInputStream(fis);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, fileFormat));
            String l = null;
            while ((l = reader.readLine()) != null){
               if(!TextUtils.isEmpty(l)){
                   editLrcList.add(l);
               }
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int start1 = -1;
        int end1 = -1;
        int start2 = -1;
        int end2 = -1;
        for(int i = 0 ; i< editLrcList.size();i++){
            String s = editLrcList.get(i);
            // The dash test comes first, so a line holding both markers only counts toward the
            // dash section. A third or later marker line is ignored. start points just past the
            // opening marker, and end is the closing marker, exclusive.
            if(s.contains("-------")){
                if(start1 == -1){
                    start1 = i+1;
                }else if(end1 == -1){
                    end1 = i;
                }
            }else if(s.contains("=====")){
                if(start2 == -1){
                    start2 = i+1;
                }else if(end2 == -1){
                    end2 = i;
                }
            }
        }
        List<String> stringList1 = null;
        List<String> stringList2 = null;
        if(start1!= -1 && end1 != -1 && end1 > start1){
            stringList1 = new ArrayList<>(editLrcList.subList(start1,end1));
        }
        if(start2!= -1 && end2 != -1 && end2 > start2){
            stringList2 = new ArrayList<>(editLrcList.subList(start2,end2));
        }
        if(start1>start2 && start2!=-1) {
            editLrcList = editLrcList.subList(0,start2-1);
        }else if(start1!=-1){
            editLrcList = editLrcList.subList(0,start1-1);
        }else if(start2!=-1){
            editLrcList = editLrcList.subList(0,start2-1);
        }
        if(stringList1 != null){
            List<String> stringList3 = new ArrayList<>();
            // Each group of six lines becomes one entry, with CRLF after each line. Example: 13
            // lines make two entries, and the 13th line is not included.
            for(int i =0 ; i < stringList1.size()/6 ;i++){
                String s = "";
                for(int j = 0 ; j<6 ; j++){
                    s += stringList1.get(i * 6 + j) +"\r\n";
                }
                stringList3.add(s);
            }
            stringList3.add(0,"-----------");
            stringList3.add("-----------");
            editLrcList.addAll(stringList3);
        }
        if(stringList2 != null){
            String s = "";
            for(int i = 0 ; i< stringList2.size();i++){
                s+= stringList2.get(i)+"\r\n";
            }
            editLrcList.add("==========");
            editLrcList.add(s);
            editLrcList.add("==========");
        }

        // editLrcList may be a subList view at this point, and the return type is ArrayList, so
        // the result is copied into a new list.
        return new ArrayList<>(editLrcList);
    }

    /**
     * Returns the whole file as one string with CRLF after every line, including empty ones, and
     * "" when the file is missing. The decrypted copy is written to lrcFile + ".tmp", as in
     * parserLrcFromFile.
     */
    public static String getEditTempLrc(String lrcFile,boolean isEncrypt) {
        String s = "";
        File srcFile = new File(lrcFile);
        if(!srcFile.exists()){
            return s;
        }

        File parseFile = srcFile;
        if(isEncrypt){
            parseFile = new File(lrcFile+".tmp");
        }
        if(isEncrypt) {
            CryptAES.decodeFile(srcFile, parseFile, "getEditTempLrc");
        }

        String fileFormat = FileUtils.getFileIncode(parseFile);
        try {
            FileInputStream fis = new FileInputStream(parseFile);
            BufferedInputStream in = new BufferedInputStream(fis);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, fileFormat));
            String l = null;
            while ((l = reader.readLine()) != null){
                s += l+"\r\n";
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Maps a lyric type code to its file-name suffix for getLrcName; unknown codes give "". Codes
     * 0 to 5 are the same codes that checkLrcDown returns and getLrcUrl accepts.
     */
    public static String getLrcTypeName(int type) {
        String type_name = "";
        switch (type) {
            case 0:
                type_name = "";
                break;
            case 1:
                type_name = "_tip";
                break;
            case 2:
                type_name = "_en";
                break;
            case 3:
                type_name = "_ch";
                break;
            case 4:
                type_name = "_zi";
                break;
            case 5:
                type_name = "_temp";
                break;
            default:
        }
        return type_name;
    }

    /**
     * Maps a type code to a key string. Code 4 has no case and, like any unknown code, gives "".
     */
    public static String getLrcType(int type) {
        String lrcType = "";
        switch (type) {
            case 0:
                lrcType = "make_url";
                break;
            case 1:
                lrcType = "comment_url";
                break;
            case 2:
                lrcType = "en_url";
                break;
            case 3:
                lrcType = "cn_url";
                break;
             case 5:
                lrcType = "temp_url";
                break;
            default:
        }
        return lrcType;
    }

    /**
     * Returns the MusicBean URL for a type code, or null when that field is empty, when the code
     * is 4, or when the code is unknown. currentMusic must be non-null for the codes that read it.
     */
    public static String getLrcUrl(MusicBean currentMusic, int type) {
        String lrcUrl = null;
        switch (type) {
            case 0:
                if (!TextUtils.isEmpty(currentMusic.getSongurl())) {
                    lrcUrl = currentMusic.getSongurl();
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(currentMusic.getMake_songurl())) {
                    lrcUrl = currentMusic.getMake_songurl();
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(currentMusic.getEnsongurl())) {
                    lrcUrl = currentMusic.getEnsongurl();
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(currentMusic.getTran_songurl())) {
                    lrcUrl = currentMusic.getTran_songurl();
                }
                break;
            case 4:
                lrcUrl = null;
                break;
            case 5:
                if (!TextUtils.isEmpty(currentMusic.getTemp_url())) {
                    lrcUrl = currentMusic.getTemp_url();
                }
                break;
            default:
        }
        return lrcUrl;
    }

    /**
     * Returns the content of the latest item whose time is at most startTime + 300 ms, scanning
     * from the end; this assumes items are sorted by time, as parserLrcFromFile leaves them.
     * Example: items at 0, 5000 and 9000 with startTime 4800 give the 5000 item, since 5000 <=
     * 5100. With a null bean or no qualifying item, a fixed Chinese text is returned.
     */
    public static String initLrcBeanItem(LrcBean lrcBean,int startTime){
        String item = "此歌词类型未下载";
        if(lrcBean != null){
            for(int i = lrcBean.items.size()-1;i >= 0;i--){
                if(lrcBean.items.get(i).time <= startTime+300){
                    item = lrcBean.items.get(i).content;
                  return item;
                }
            }
        }
        return item;
    }

    /**
     * Encrypts filePath in place: any old ".tmp" and ".tmp1" files are deleted and recreated
     * empty, the file is encrypted into ".tmp1", and ".tmp1" is then renamed onto the original
     * path. The empty ".tmp" left beside the file is what getWordUtils checks to treat the file as
     * encrypted.
     */
    public static void encodeLrc(String filePath) {
        String temPath = filePath + ".tmp";
        String tmpPath1 = filePath + ".tmp1";
        File encodeFile = new File(tmpPath1);
        File destination = new File(filePath);
        File tempFile = new File(temPath);
        if (encodeFile.exists()) {
            encodeFile.delete();
        }
        if (tempFile.exists()) {
            tempFile.delete();
        }
        try {
            tempFile.createNewFile();
            encodeFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        CryptAES.encodeFile(destination, encodeFile);
        encodeFile.renameTo(destination);
    }

    /**
     * Keeps the items with startTime <= time <= endTime, both ends inclusive, and rebases their
     * times to startTime. Example: start 10000 with an item at 12500 writes
     * Utils.caculateTimeFormat(2500). Embedded CRLFs are removed, so each item is one output line.
     */
    public static String editLrcBeanToString(LrcBean lrcBean,int startTime,int endTime){
        List<LrcTimeItem> lrcTimeItems = lrcBean.items;
        String content = "";
        for (LrcTimeItem lrcTimeItem : lrcTimeItems){
            if(lrcTimeItem.time >= startTime && lrcTimeItem.time <= endTime){
                content+="["+Utils.caculateTimeFormat(lrcTimeItem.time - startTime)+"] "+lrcTimeItem.content.replace("\r\n","")+"\r\n";
            }
        }
        return content;
    }

    /**
     * Rewrites times after audio ranges are removed. An item inside a range [start, end) is
     * dropped. For each range that ends at or before the item, the item moves earlier by that
     * range's length. Every range is tested against the original time copyTime, so ranges are
     * given in original-timeline terms. Example: ranges [1000,3000) and [5000,6000) move 7000 to
     * 4000 and 4000 to 2000, and drop 2000.
     */
    public static String deleteLrcBeanToString(LrcBean lrcBean,List<DeleteAudioUtil> deleteAudioUtils){
        String content = "";
        List<LrcTimeItem> lrcTimeItems = lrcBean.items;
        for (LrcTimeItem lrcTimeItem : lrcTimeItems){
            int time =lrcTimeItem.time;
            int copyTime = time;
            for(DeleteAudioUtil deleteAudioUtil:deleteAudioUtils){
                int startTime = deleteAudioUtil.getStartTime();
                int endTime = deleteAudioUtil.getEndTime();
                if(copyTime >= startTime && copyTime < endTime){
                    time = -1;
                    break;
                }else if(copyTime >= endTime){
                    time = time-endTime+startTime;
                }
            }
            if(time != -1){
                content+="["+Utils.caculateTimeFormat(time)+"] "+lrcTimeItem.content.replace("\r\n","")+"\r\n";
            }
        }
        return content;
    }

    /**
     * Rewrites times after inserts. Each CutUtil whose getChaTime is at or before the item's
     * original time pushes the item later by (getTime() + 1) * 993 ms. Example: one CutUtil with
     * chaTime 5000 and time 2 moves an item at 6000 to 6000 + 3 * 993 = 8979, and leaves 4000 as
     * it is. Every item is written, none dropped.
     */
    public static String chaLrcBeanToString(LrcBean lrcBean,List<CutUtil> cutUtils){
        String content = "";
        List<LrcTimeItem> lrcTimeItems = lrcBean.items;
        for (LrcTimeItem lrcTimeItem : lrcTimeItems){
            int time =lrcTimeItem.time;
            int copyTime = time;
            for(CutUtil cutUtil:cutUtils) {
                if (copyTime >= cutUtil.getChaTime()) {
                    time = time + (cutUtil.getTime() + 1) * 993;
                }
            }
            content+="["+Utils.caculateTimeFormat(time)+"] "+lrcTimeItem.content.replace("\r\n","")+"\r\n";
        }
        return content;
    }

    /**
     * Builds word-blank questions from raw temp-lyric lines, ignoring everything from the first
     * line containing "------" or "=====" onward and skipping the first and last remaining lines.
     * The mark and interfere lists of interfereGson are first parsed into option groups. Lines
     * with notes become sentences with up to six blanks and options; with type 1, other lines
     * holding a Chinese part become plain sentences with no blanks.
     */
    public static List<SpotReadSentenceWordUtil> getSpotReadQuestions(List<String> tempLrcs, InterfereGson interfereGson, String mId, int type) {
        int subI = -1;
        for(int i =0 ; i < tempLrcs.size(); i++){
            if(tempLrcs.get(i).contains("------") || tempLrcs.get(i).contains("=====")){
                subI = i;
                break;
            }
        }
        if(subI != -1){
            tempLrcs = tempLrcs.subList(0,subI);
        }
        List<SpotReadSentenceWordUtil> spotReadSentenceWordUtils = new ArrayList<>();
        List<OptionUtil> markOptins = new ArrayList<>();
        List<OptionUtil> interferOptins = new ArrayList<>();
        List<String> markLists = interfereGson.make;
        List<String> interfers = interfereGson.interfere;
        // Each entry is split on ','. When the first piece holds ']', it is the group key and its
        // text before the first '[' is the first choice. Example: "go [gəʊ] v.去,went,gone" gives
        // key "go [gəʊ] v.去" and choices "go", "went", "gone". Otherwise the first two pieces,
        // joined with ',', form the key. An entry with one piece and no ']' gets no key and is
        // dropped.
        for(String s : markLists){
            OptionUtil optionUtil = new OptionUtil();
            List<String> optins2 = new ArrayList<>();
            String[] markSplit = s.split(",");
            for(int i = 0 ;i < markSplit.length;i++){
                if(markSplit[0].contains("]")){
                    if (i == 0){
                        String[] a = markSplit[i].split("\\[");
                        optionUtil.setOptin(markSplit[i]);
                        for(String c : a){
                            if(!TextUtils.isEmpty(c)){
                                optins2.add(c.trim());
                                break;
                            }
                        }
                    }else {
                        optins2.add(markSplit[i]);
                    }
                }else if(i == 1){
                    String option = markSplit[0]+","+markSplit[1];
                    String[] a = option.split("\\[");
                    optionUtil.setOptin(option);
                    for(String c : a){
                        if(!TextUtils.isEmpty(c)){
                            optins2.add(c.trim());
                            break;
                        }
                    }
                }else if(i == 0){
                }else {
                    optins2.add(markSplit[i]);
                }
            }
            if(!TextUtils.isEmpty(optionUtil.getOptin())) {
                optionUtil.setOptions(optins2);
                markOptins.add(optionUtil);
            }
        }
        // Parsed the same way as mark entries, except that when the first piece lacks ']' its two
        // leading pieces are joined with no comma between them.
        for(String s : interfers){
            OptionUtil optionUtil = new OptionUtil();
            List<String> optins2 = new ArrayList<>();
            String[] markSplit = s.split(",");
            for(int i = 0 ;i < markSplit.length;i++){
                if(markSplit[0].contains("]")){
                    if (i == 0){
                        String[] a = markSplit[i].split("\\[");
                        optionUtil.setOptin(markSplit[i]);
                        for(String c : a){
                            if(!TextUtils.isEmpty(c)){
                                optins2.add(c.trim());
                                break;
                            }
                        }
                    }else{
                        optins2.add(markSplit[i]);
                    }
                }else if(i == 1){
                    String option = markSplit[0]+markSplit[1];
                    String[] a = option.split("\\[");
                    optionUtil.setOptin(option);
                    for(String c : a){
                        if(!TextUtils.isEmpty(c)) {
                            optins2.add(c.trim());
                            break;
                        }
                    }
                }else if(i == 0){
                }else {
                    optins2.add(markSplit[i]);
                }
            }
            if(!TextUtils.isEmpty(optionUtil.getOptin())) {
                optionUtil.setOptions(optins2);
                interferOptins.add(optionUtil);
            }
        }
        for(int i = 1 ; i< tempLrcs.size()-1;i++){
            String content = tempLrcs.get(i);
            SpotReadSentenceWordUtil spotReadSentenceWordUtil = new SpotReadSentenceWordUtil();
            List<String> titles = new ArrayList<>();
            List<String> answers = new ArrayList<>();
            List<OptionUtil> options = new ArrayList<>();
            List<String> myAnswers = new ArrayList<>();
            String sentenceId = mId+Utils.getFourDigits(i+1);
            String[] cotents = content.split("#");
            // A line qualifies when it holds '{', '}' and '|' and splitting on '#' gives fewer
            // than five pieces; temp1[1] is the Chinese part.
            if(content.contains("{") && content.contains("}") && content.contains("|") && (cotents.length - 1)<4) {
                String[] temp1 = content.split("\\|");
                String[] temp2 = temp1[0].split("\\}");
                String cnLrc = temp1[1];
                String enLrc = "";
                String newWordLrc = "";
                String notesLrc = "";
                for(String temp3 : temp2){
                    OptionUtil optionUtil = new OptionUtil();
                    String[] temp4  = temp3.split("\\{");
                    String enTempLrc = temp4[0];
                    if(enTempLrc.contains("[") && enTempLrc.contains("]")){
                        enTempLrc = enTempLrc.substring(enTempLrc.indexOf("]")+1,enTempLrc.length());
                    }
                    enLrc += enTempLrc;
                    if(temp4.length>1){
                        newWordLrc += temp4[1]+"\r\n";
                        if(temp4[1].contains(".")){
                            notesLrc += enTempLrc+"("+temp4[1].substring(temp4[1].lastIndexOf(".")+1,temp4[1].length()).trim()+")";
                        }else {
                            notesLrc += enTempLrc+"("+temp4[1].trim()+")";
                        }
                    }else{
                        notesLrc += enTempLrc;
                    }
                    // At most six blanks per sentence. After that, segments with notes fall to the
                    // plain-text branch and their words appear as ordinary titles.
                    if(temp3.contains("{") &&  options.size()<6) {
                        String option;
                        String title;
                        String answer = "";
                        String title1;
                        Log.d("temp3", temp3);
                        String trueTitle = temp3.replace(" ","");
                        // Takes the marked form when "##" is present and, ignoring spaces, the
                        // last '#' sits right before the last '{', as in "I #look at## {look at
                        // [lʊk] 看".
                        if(temp3.contains("##") && (trueTitle.lastIndexOf("{")-trueTitle.lastIndexOf("#")) == 1){
                            // A note whose head before '[' contains "..." or "…" gives no blank:
                            // its words are added as plain titles and continue skips the answer,
                            // option and myAnswers steps. The note must contain '['.
                            if(temp4[1].substring(0,temp4[1].indexOf("[")).contains("...") || temp4[1].substring(0,temp4[1].indexOf("[")).contains("…")){
                                String[] titleSplits = temp4[0].replace("#","").split(" ");
                                for(String t : titleSplits) {
                                    if (!TextUtils.isEmpty(t)) {
                                        title1 = t;
                                        if (title1.contains("[") && title1.contains("]")) {
                                            title1 = title1.substring(title1.indexOf("]") + 1, title1.length());
                                        }
                                        titles.add(title1);
                                    }
                                }
                                continue;
                            }else{
                                title = temp3.substring(0, temp3.indexOf("#"));
                                String trueAnswer = temp3.replace("##", "***");
                                // "##" becomes "***", so the last single '#' opens the answer and
                                // "***" closes it. Example: "I #look at*** {..." gives answer
                                // "look at". The option is that answer followed by the note from
                                // '[' on.
                                answer = trueAnswer.substring(trueAnswer.lastIndexOf("#") + 1, trueAnswer.lastIndexOf("***")).replace("#", "");
                                String[] titleSplit = title.split(" ");
                                option = answer + temp4[1].substring(temp4[1].indexOf("["), temp4[1].length());
                                for(String aTitleSplit : titleSplit){
                                    if(!TextUtils.isEmpty(aTitleSplit)){
                                        title1 = aTitleSplit;
                                        if (title1.contains("[") && title1.contains("]")) {
                                            title1 = title1.substring(title1.indexOf("]") + 1, title1.length());
                                        }
                                        titles.add(title1.replace("#", ""));
                                    }
                                }
                            }
                        }else{
                            // Unmarked: the last non-empty word before the note is the answer,
                            // with any leading "[...]" header removed, and the earlier words
                            // become titles; the option is the whole note.
                            String[] temp5 = temp4[0].split(" ");
                            int z = 0;
                            for(int y = temp5.length-1;y >= 0;y--){
                                if(TextUtils.isEmpty(temp5[y])){
                                    continue;
                                }
                                answer = temp5[y];
                                if(answer.contains("[") && answer.contains("]")){
                                        answer = answer.substring(answer.indexOf("]") + 1, answer.length());
                                }
                                z = y;
                                break;
                            }
                            for(int l = 0;l<z;l++){
                              if(!TextUtils.isEmpty(temp5[l])){
                                  title1 = temp5[l];
                                  if(title1.contains("[" )&& title1.contains("]")){
                                      title1 = title1.substring(title1.indexOf("]") + 1, title1.length());

                                  }
                                  titles.add(  title1.replace("#",""));
                              }
                            }
                            option = temp4[1];
                        }
                        myAnswers.add("");
                        optionUtil.setOptin(option);
                        // The first mark group whose key equals the raw note, ignoring spaces,
                        // supplies the choices. A choice holding '\' lists alternatives, and
                        // matching one of them replaces answer with the whole choice string. If no
                        // choice equals the answer, ignoring case and spaces, the answer is added
                        // to that shared group, so later lines with the same note see it.
                        for(OptionUtil o : markOptins){
                            String oOption = o.getOptin().replace(" ","");
                            String t4Option = temp4[1].replace(" ","");
                            if(oOption.equals(t4Option)){
                                boolean isAddAnswerToOption = true;
                                for(String s: o.getOptions()){
                                    if(s.contains("\\")){
                                        String [] sSplit = s.split("\\\\");
                                        for(String sP: sSplit){
                                            if(sP.replace(" ","").toLowerCase().equals(answer.replace(" ","").toLowerCase())){
                                                answer=s;
                                                break;
                                            }
                                        }
                                    }
                                    if(s.replace(" ","").toLowerCase().equals(answer.replace(" ","").toLowerCase())){
                                        isAddAnswerToOption = false;
                                        break;
                                    }
                                }
                                if(isAddAnswerToOption){
                                    o.getOptions().add(answer);
                                }
                                Collections.shuffle(o.getOptions());
                                // The group's list is shuffled in place and then copied, so each
                                // blank holds its own snapshot of the choices.
                                List<String> options2 = new ArrayList<>(o.getOptions());
                                optionUtil.setOptions(options2);
                                break;
                            }
                        }
                        // Each blank adds an answer, a "____" title, an empty user answer and one
                        // OptionUtil together, so the first option entries line up with the
                        // answers until padding and shuffling below.
                        answers.add(answer);
                        titles.add("____");
                        options.add(optionUtil);
                    }else{
                        String title1 = temp4[0].replace("#","");
                        if(title1.contains("[") && title1.contains("]")){
                            title1 = title1.substring(title1.indexOf("]")+1, title1.length());
                        }
                        String[] title2 = title1.split(" ");
                        for(String t : title2){
                            if(!TextUtils.isEmpty(t)){
                                titles.add(t);
                            }
                        }
                    }
                }

                Set<Integer> randomSet = new HashSet<>();
                // Pads the option list with random interfere groups until it holds min(6, number
                // of interfere groups) entries. When the blanks already reach that count, nothing
                // is added.
                while(options.size() < (interferOptins.size()>6 ? 6 : interferOptins.size())){
                    OptionUtil optionUtil = interferOptins.get(Utils.getRandomInt(randomSet, interferOptins.size()));
                    options.add(optionUtil);
                }
                // The shuffle mixes blank options and padding, so options are no longer
                // index-aligned with answers; the cloze builder finds an answer's group by
                // searching its choices.
                Collections.shuffle(options);

                spotReadSentenceWordUtil.setSentenceId(sentenceId);
                spotReadSentenceWordUtil.setCnLrc(cnLrc);
                spotReadSentenceWordUtil.setEnLrc(enLrc);
                spotReadSentenceWordUtil.setNewWordLrc(newWordLrc);
                spotReadSentenceWordUtil.setNotesLrc(notesLrc);
                spotReadSentenceWordUtil.setAnswers(answers);
                spotReadSentenceWordUtil.setMyAnswers(myAnswers);
                spotReadSentenceWordUtil.setOptionUtils(options);
                spotReadSentenceWordUtil.setTitles(titles);
                spotReadSentenceWordUtils.add(spotReadSentenceWordUtil);
            }else{
                if(type == 1 && !TextUtils.isEmpty(content)){
                    // A plain line needs a '|' that is not its last character, so the Chinese part
                    // read below exists.
                    if(content.contains("|") && content.length() != (content.lastIndexOf("|")+1)) {
                        Log.d("ddd",content);
                        content = content.replace("#","");
                        if(content.contains("{") && content.contains("}")){
                            String[] c = content.split("\\}");
                            String copyContent = "";
                            for(String s : c){
                                if(s.contains("{")){
                                    copyContent +=  s.substring(0,s.indexOf("{"));
                                }else {
                                    copyContent += s;
                                }
                            }
                            content = copyContent;
                        }
                        String enLrc = content.split("\\|")[0];
                        String cnLrc = content.split("\\|")[1];
                        if(enLrc.contains("[") && enLrc.contains("]")){
                            enLrc = enLrc.substring(enLrc.indexOf("]")+1,enLrc.length());
                        }
                        String[] ss = enLrc.split(" ");
                        for(String title: ss){
                            titles.add(title);
                        }
                        spotReadSentenceWordUtil.setSentenceId(sentenceId);
                        spotReadSentenceWordUtil.setCnLrc(cnLrc);
                        spotReadSentenceWordUtil.setEnLrc(enLrc);
                        spotReadSentenceWordUtil.setNewWordLrc("");
                        spotReadSentenceWordUtil.setNotesLrc("");
                        spotReadSentenceWordUtil.setAnswers(answers);
                        spotReadSentenceWordUtil.setMyAnswers(myAnswers);
                        spotReadSentenceWordUtil.setOptionUtils(options);
                        spotReadSentenceWordUtil.setTitles(titles);
                        spotReadSentenceWordUtils.add(spotReadSentenceWordUtil);
                    }else{
                        // The MyException carrying the line is thrown and caught at once, so the
                        // line is only printed as a stack trace and the loop goes on.
                        try {
                            throw new MyException(content);
                        } catch (MyException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return spotReadSentenceWordUtils;
    }

    /**
     * Builds sentence-order items from raw temp-lyric lines, cut at the first "------" or "====="
     * line and skipping the first and last remaining lines. English text, word notes and Chinese
     * text are extracted the same way as in getSpotReadQuestions. Only lines with a non-empty
     * Chinese part produce an item.
     */
    public static List<SpotReadSentenceSortUtil> getSpotReadSentenceSortUtilList(List<String> tempLrcs, String mId) {
        int subI = -1;
        for(int i =0 ; i < tempLrcs.size(); i++){
            if(tempLrcs.get(i).contains("------") || tempLrcs.get(i).contains("=====")){
                subI = i;
                break;
            }
        }
        if(subI != -1){
            tempLrcs = tempLrcs.subList(0,subI);
        }
        List<SpotReadSentenceSortUtil> spotReadSentenceSortUtilList = new ArrayList<>();
        for(int i =1;i < tempLrcs.size()-1;i++){
            String content = tempLrcs.get(i);
            SpotReadSentenceSortUtil spotReadSentenceSortUtil = new SpotReadSentenceSortUtil();
            String enLrc = "";
            String newWordLrc = "";
            String notesLrc = "";
            String cnLrc;
            if(content.contains("{") && content.contains("}")){
                String[] temp1 = content.split("\\|");
                String[] temp2 = temp1[0].split("\\}");
                cnLrc = temp1.length > 1 ? temp1[1] : "";
                for(String temp3 : temp2){
                    String[] temp4  = temp3.split("\\{");
                    String enTempLrc = temp4[0];
                    if(enTempLrc.contains("[") && enTempLrc.contains("]")){
                        enTempLrc = enTempLrc.substring(enTempLrc.indexOf("]")+1,enTempLrc.length());
                    }
                    enLrc += enTempLrc;
                    if(temp4.length>1){
                        newWordLrc += temp4[1]+"\r\n";
                        if(temp4[1].contains(".")){
                            notesLrc += enTempLrc+"("+temp4[1].substring(temp4[1].lastIndexOf(".")+1,temp4[1].length()).trim()+")";
                        }else {
                            notesLrc += enTempLrc+"("+temp4[1].trim()+")";
                        }
                    }else{
                        notesLrc += enTempLrc;
                    }
                }
            }else{
                // A line without '|' keeps its text after the first ']' as English, or the whole
                // line when it has no brackets, and gets an empty Chinese part, so it produces no
                // item.
                String[] contentSplit = content.split("\\|");
                if(contentSplit.length<2) {
                    if (content.contains("[") && content.contains("]")) {
                        enLrc = content.substring(content.indexOf("]") + 1, content.length());
                    } else {
                        enLrc = content;
                    }
                    cnLrc = "";
                }else{
                    enLrc = content.split("\\|")[0];
                    // indexOf gives -1 when there is no ']', so substring starts at 0 and the
                    // whole English part is kept.
                    enLrc = enLrc.substring(enLrc.indexOf("]")+1,enLrc.length());
                    cnLrc = content.split("\\|")[1];
                }
            }
            if(!TextUtils.isEmpty(cnLrc)) {
                String[] answerSplit = enLrc.replace("#", "").split(" ");
                // getTrueContent glues punctuation-only tokens onto the preceding word. Its
                // leading space yields an empty first token, which the isEmpty check drops.
                answerSplit = getTrueContent(answerSplit).split(" ");
                List<String> answers = new ArrayList<>();
                List<String> options = new ArrayList<>();
                for (String s : answerSplit) {
                    if (!TextUtils.isEmpty(s)) {
                        answers.add(s);
                        options.add(s);
                    }
                }
                List<Integer> selectOption = new ArrayList<>();
                // options is a shuffled copy; answers keep sentence order. selectOption and
                // myAnswers start empty.
                Collections.shuffle(options);
                List<String> myAnswers = new ArrayList<>();
                String sentenceId = mId + Utils.getFourDigits(i + 1);
                spotReadSentenceSortUtil.setSentenceId(sentenceId);
                spotReadSentenceSortUtil.setAnswers(answers);
                spotReadSentenceSortUtil.setCnLrc(cnLrc);
                spotReadSentenceSortUtil.setEnLrc(enLrc);
                spotReadSentenceSortUtil.setMyAnswers(myAnswers);
                spotReadSentenceSortUtil.setNewWordLrc(newWordLrc);
                spotReadSentenceSortUtil.setNotesLrc(notesLrc);
                spotReadSentenceSortUtil.setOptions(options);
                spotReadSentenceSortUtil.setSelectOption(selectOption);
                spotReadSentenceSortUtilList.add(spotReadSentenceSortUtil);
            }
        }
        return spotReadSentenceSortUtilList;
    }

    /**
     * Builds cloze items from word questions. For each answer, the first option group containing
     * it gives up to four choices. Each of the three option sets is then filled from another
     * random sentence that has options, when there is one.
     */
    public static List<SpotReadSentenceClozeUtil> getSpotReadSentenceClozeUtil(List<SpotReadSentenceWordUtil> spotReadSentenceWordUtilList) {
        List<SpotReadSentenceClozeUtil> clozeUtils = new ArrayList<>();
        for(SpotReadSentenceWordUtil spotReadSentenceWordUtil : spotReadSentenceWordUtilList){
            // Computed once per sentence. The random-pick loops below only stop on a sentence
            // other than this one that has options, so they run only when this check is true;
            // otherwise they would never end.
            boolean otherOptions = hasOtherOptions(spotReadSentenceWordUtilList, spotReadSentenceWordUtil);
            SpotReadSentenceClozeUtil clozeUtil = new SpotReadSentenceClozeUtil();
            clozeUtil.setCnLrc(spotReadSentenceWordUtil.getCnLrc());
            // Answers, user answers and titles are copied, so changes to the cloze item do not
            // reach the word question's lists.
            clozeUtil.setAnswers(new ArrayList<String>(spotReadSentenceWordUtil.getAnswers()));
            clozeUtil.setEnLrc(spotReadSentenceWordUtil.getEnLrc());
            clozeUtil.setMyAnswers(new ArrayList<String>(spotReadSentenceWordUtil.getMyAnswers()));
            clozeUtil.setMyAnswers2(new ArrayList<String>(spotReadSentenceWordUtil.getMyAnswers()));
            clozeUtil.setMyAnswers3(new ArrayList<String>(spotReadSentenceWordUtil.getMyAnswers()));
            clozeUtil.setNewWordLrc(spotReadSentenceWordUtil.getNewWordLrc());
            clozeUtil.setNotesLrc(spotReadSentenceWordUtil.getNotesLrc());
            clozeUtil.setRight(false);
            clozeUtil.setSelectOption(0);
            clozeUtil.setRight2(false);
            clozeUtil.setSelectOption2(0);
            clozeUtil.setRight3(false);
            clozeUtil.setSelectOption3(0);
            clozeUtil.setSentenceId(spotReadSentenceWordUtil.getSentenceId());
            clozeUtil.setTitles(new ArrayList<String>(spotReadSentenceWordUtil.getTitles()));
            clozeUtil.setSubmit(false);
            clozeUtil.setSubmit2(false);
            clozeUtil.setSubmit3(false);
            List<List<String>> options = new ArrayList<>();
            List<List<OptionUtil>> options2 = new ArrayList<>();
            List<List<OptionUtil>> options3 = new ArrayList<>();
            for(String a : spotReadSentenceWordUtil.getAnswers()) {
                List<String> ops = new ArrayList<>();
                List<OptionUtil> ops2 = new ArrayList<>();
                List<OptionUtil> ops3 = new ArrayList<>();
                // Each of the three option sets allows four entries per answer, and the correct
                // one counts against each budget.
                int maxOption = 4;
                int maxOption2 = 4;
                int maxOption3 = 4;
                for (OptionUtil optionUtil : spotReadSentenceWordUtil.getOptionUtils()) {
                    List<String> optionUtils = optionUtil.getOptions();
                    boolean isAnswerOption = false;
                    String answer = "";
                    Log.d("Option", optionUtil.getOptin());
                    for (String z : optionUtils) {
                        // Choices are matched to the answer ignoring case and spaces; z keeps the
                        // choice's own spelling, which is what goes into ops.
                        if(z.trim().replace(" ","").toLowerCase().equals(a.trim().replace(" ","").toLowerCase())){
                            isAnswerOption = true;
                            answer = z;
                            ops.add(z);
                            ops2.add(optionUtil);
                            ops3.add(optionUtil);
                            maxOption--;
                            maxOption2--;
                            maxOption3--;
                            break;
                        }
                    }
                    if(!isAnswerOption){
                        continue;
                    }
                    // The answer group's other choices fill ops first. Example: a group with
                    // choices "go", "went", "gone" and answer "go" gives ops "go", "went", "gone"
                    // and one slot left.
                    for(String z :optionUtils){
                        if(z.equals(answer)){
                            continue;
                        }
                        if(maxOption == 0){
                            break;
                        }
                        ops.add(z);
                        maxOption--;
                    }
                    if(maxOption != 0 && otherOptions) {
                        // The remaining string slots are filled from the groups of a random other
                        // sentence that has options, skipping strings already in ops.
                        SpotReadSentenceWordUtil spotReadSentenceWordUtil1 = spotReadSentenceWordUtilList.get(Utils.getRandomInt(spotReadSentenceWordUtilList.size()));
                        while (spotReadSentenceWordUtil == spotReadSentenceWordUtil1 || spotReadSentenceWordUtil1.getOptionUtils().size() == 0) {
                            spotReadSentenceWordUtil1 = spotReadSentenceWordUtilList.get(Utils.getRandomInt(spotReadSentenceWordUtilList.size()));
                        }
                        for(OptionUtil optionUtil1 : spotReadSentenceWordUtil1.getOptionUtils()){
                            if(maxOption == 0){
                                break;
                            }
                            for(String s : optionUtil1.getOptions()){
                                if(!ops.contains(s)) {
                                    if (maxOption != 0) {
                                        ops.add(s);
                                        maxOption--;
                                    }else{
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // ops2 holds whole groups. After the answer group, up to three more groups
                    // from a random other sentence are added, skipping any whose key is already
                    // present.
                    if(maxOption2 != 0 && otherOptions) {
                        SpotReadSentenceWordUtil spotReadSentenceWordUtil1 = spotReadSentenceWordUtilList.get(Utils.getRandomInt(spotReadSentenceWordUtilList.size()));
                        while (spotReadSentenceWordUtil == spotReadSentenceWordUtil1 || spotReadSentenceWordUtil1.getOptionUtils().size() == 0) {
                            spotReadSentenceWordUtil1 = spotReadSentenceWordUtilList.get(Utils.getRandomInt(spotReadSentenceWordUtilList.size()));
                        }
                        for(OptionUtil optionUtil1 : spotReadSentenceWordUtil1.getOptionUtils()){
                            if(maxOption2 == 0){
                                break;
                            }
                            boolean isContains = false;
                            for(OptionUtil ops2OptionUtil : ops2){
                                if(ops2OptionUtil.getOptin().equals(optionUtil1.getOptin())){
                                    isContains = true;
                                    break;
                                }
                            }
                            if(!isContains){
                                ops2.add(optionUtil1);
                                maxOption2--;
                            }
                        }
                    }
                    // Picked independently of ops2, so ops3 may draw its groups from a different
                    // sentence.
                    if(maxOption3 != 0 && otherOptions) {
                        SpotReadSentenceWordUtil spotReadSentenceWordUtil1 = spotReadSentenceWordUtilList.get(Utils.getRandomInt(spotReadSentenceWordUtilList.size()));
                        while (spotReadSentenceWordUtil == spotReadSentenceWordUtil1 || spotReadSentenceWordUtil1.getOptionUtils().size() == 0) {
                            spotReadSentenceWordUtil1 = spotReadSentenceWordUtilList.get(Utils.getRandomInt(spotReadSentenceWordUtilList.size()));
                        }
                        for(OptionUtil optionUtil1 : spotReadSentenceWordUtil1.getOptionUtils()){
                            if(maxOption3 == 0){
                                break;
                            }
                            boolean isContains = false;
                            for(OptionUtil ops3OptionUtil : ops3){
                                if(ops3OptionUtil.getOptin().equals(optionUtil1.getOptin())){
                                    isContains = true;
                                    break;
                                }
                            }
                            if(!isContains){
                                ops3.add(optionUtil1);
                                maxOption3--;
                            }
                        }
                    }
                    // Only the first group containing the answer is used.
                    break;
                }
                // Each answer adds exactly one list to each of the three sets, even an empty one
                // when no group holds the answer, so options stay index-aligned with answers.
                Collections.shuffle(ops);
                options.add(ops);
                clozeUtil.setOptions(options);
                Collections.shuffle(ops2);
                options2.add(ops2);
                clozeUtil.setOptions2(options2);
                Collections.shuffle(ops3);
                options3.add(ops3);
                clozeUtil.setOptions3(options3);
            }
            clozeUtils.add(clozeUtil);
        }
        return clozeUtils;
    }

    /**
     * Compares by identity, so another element equal in content still counts as another sentence.
     */
    private static boolean hasOtherOptions(List<SpotReadSentenceWordUtil> list, SpotReadSentenceWordUtil self) {
        for (SpotReadSentenceWordUtil u : list) {
            if (u != self && u.getOptionUtils().size() > 0) {
                return true;
            }
        }
        return false;
    }

    public static String getLrcDir() {
        return MusicUtil.getUserDir() + "lrc/";
    }

    /**
     * Example: getLrcName("Song", "12", 2) gives "Song_en12.lrc"; type 0 gives "Song12.lrc".
     */
    public static String getLrcName(String musicTitle, String mId, int nameType) {
        return musicTitle + LrcParser.getLrcTypeName(nameType) + mId + ".lrc";
    }

    /**
     * Returns the type code of the first missing file, checked in the order main (0), English (2),
     * Chinese (3), tip (1), temp (5), or -1 when all five exist. When the main file is missing, 0
     * is returned without checking the others. Type 4 is never checked. The result fits getLrcUrl
     * and getLrcType directly.
     */
    public static int checkLrcDown(String musicTitle, String mId) {
         String path = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 0);
         String enPath =  LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 2);
        String cnPath =  LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 3);
        String notesWordPath =  LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 1);
        String tempPath =  LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 5);
        if (new File(path).exists()) {
            if (!new File(enPath).exists()) {
                return 2;
            } else if (!new File(cnPath).exists()) {
                return 3;
            } else if (!new File(notesWordPath).exists()) {
                return 1;
            } else if (!new File(tempPath).exists()) {
                return 5;
            } else {
                return -1;
            }
        } else {
            return 0;
        }
    }

}
