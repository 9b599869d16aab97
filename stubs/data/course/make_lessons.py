#!/usr/bin/env python3
"""Makes the lesson player's stand-in data: lessons 101-104 of course "1" (unit 10).

For each lesson: a voice-like MP3 (44.1 kHz mono, 128 kb/s, MPEG-1 Layer III, like res/raw/silent.mp3, so the
app's frame cut and join mix them), one tone burst a word, a pause between sentences; the five lyric files the
player downloads (main = new words, _tip notes, _en English, _ch Chinese, _temp glossed lines), timed to the
audio; a zip of the audio and lyrics (title + type), which the app unpacks to the names the player reads;
wave.json, the frame gains of the MP3 as api_product/waveinfo serves them (the MPEG side-info global gain, as the
app's PcmSoundFile reads it).
Writes course/1/10-lessons.json (the unit), questions/question/<id>-0.json (each lesson's listening questions, as the
questions area serves api_product/question) and lessons/words.json (the word recording table).
Needs numpy and ffmpeg with libmp3lame. Run from anywhere: python3 stubs/data/course/make_lessons.py
"""
import json, os, subprocess, tempfile, wave, zipfile

import numpy as np

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.dirname(HERE)
HOST = "http://www.app.example/"
RATE = 44100
UNIT = "10"
UPDATE_TIME = "1536000000"

# (id, title, heading, [(English, Chinese, [(word, phonetic, gloss)], note)],
#  [(question, options, answer letter, sentence number the answer is heard in, explanation, stamp in title)])
LESSONS = [
    ("101", "L101-Campus", "Lesson 101 Campus Life", [
        ("Welcome to the new semester on our campus.", "欢迎来到我们校园的新学期。",
         [("semester", "[sɪˈmestə(r)]", "n.学期"), ("campus", "[ˈkæmpəs]", "n.校园")], "welcome to 欢迎来到"),
        ("Freshmen should register at the library before Friday.", "新生应在周五前到图书馆注册。",
         [("freshman", "[ˈfreʃmən]", "n.新生"), ("register", "[ˈredʒɪstə(r)]", "v.注册"), ("library", "[ˈlaɪbrəri]", "n.图书馆")], "register at 在……注册"),
        ("The dormitory is close to the sports center.", "宿舍离体育中心很近。",
         [("dormitory", "[ˈdɔːmətri]", "n.宿舍"), ("center", "[ˈsentə(r)]", "n.中心")], "be close to 靠近"),
        ("Every student must attend the safety lecture.", "每个学生都必须参加安全讲座。",
         [("attend", "[əˈtend]", "v.参加"), ("lecture", "[ˈlektʃə(r)]", "n.讲座"), ("safety", "[ˈseɪfti]", "n.安全")], "attend a lecture 听讲座"),
        ("Tutors will help you choose your courses.", "导师会帮你选课。",
         [("tutor", "[ˈtjuːtə(r)]", "n.导师"), ("choose", "[tʃuːz]", "v.选择"), ("course", "[kɔːs]", "n.课程")], "help sb. do sth. 帮助某人做某事"),
        ("We hope you enjoy your first year here.", "希望你在这里的第一年过得愉快。",
         [("enjoy", "[ɪnˈdʒɔɪ]", "v.享受"), ("year", "[jɪə(r)]", "n.年")], "enjoy oneself 过得愉快"),
    ], [
        ("What is the talk mainly about?", ["Sports news", "The start of a new semester", "A job interview", "A trip abroad"], "b", 1, "第一句说明是新学期的欢迎辞。", True),
        ("Where should freshmen register?", ["At the library", "At the dormitory", "At the sports center", "Online"], "a", 2, "第二句：register at the library。", False),
    ]),
    ("102", "L102-Library", "Lesson 102 In the Library", [
        ("The library opens at eight in the morning.", "图书馆早上八点开门。",
         [("library", "[ˈlaɪbrəri]", "n.图书馆"), ("morning", "[ˈmɔːnɪŋ]", "n.早晨")], "open at 在……开门"),
        ("You can borrow up to ten books at a time.", "你一次最多可以借十本书。",
         [("borrow", "[ˈbɒrəʊ]", "v.借"), ("book", "[bʊk]", "n.书")], "up to 多达"),
        ("Please return them within four weeks.", "请在四周内归还。",
         [("return", "[rɪˈtɜːn]", "v.归还"), ("within", "[wɪˈðɪn]", "prep.在……之内"), ("week", "[wiːk]", "n.星期")], "within four weeks 四周之内"),
        ("Overdue books will cost you a small fine.", "逾期的书会被罚一小笔款。",
         [("overdue", "[ˌəʊvəˈdjuː]", "adj.逾期的"), ("fine", "[faɪn]", "n.罚款"), ("cost", "[kɒst]", "v.使付出")], "cost sb. sth. 使某人付出"),
        ("Quiet study rooms are on the third floor.", "安静的自习室在三楼。",
         [("quiet", "[ˈkwaɪət]", "adj.安静的"), ("floor", "[flɔː(r)]", "n.楼层"), ("study", "[ˈstʌdi]", "n.学习")], "on the third floor 在三楼"),
        ("Ask the librarian if you need any help.", "需要帮助就问图书管理员。",
         [("librarian", "[laɪˈbreəriən]", "n.图书管理员"), ("need", "[niːd]", "v.需要")], "ask sb. for help 向某人求助"),
    ], [
        ("How many books can a student borrow at a time?", ["Four", "Eight", "Ten", "Three"], "c", 2, "第二句：up to ten books。", False),
        ("What happens to overdue books?", ["They are free", "They cost a small fine", "They are lost", "They go to the third floor"], "b", 4, "第四句：a small fine。", True),
    ]),
    ("103", "L103-Environment", "Lesson 103 Protecting the Environment", [
        ("Air pollution is a serious problem in big cities.", "空气污染是大城市的一个严重问题。",
         [("pollution", "[pəˈluːʃn]", "n.污染"), ("serious", "[ˈsɪəriəs]", "adj.严重的"), ("problem", "[ˈprɒbləm]", "n.问题")], "a serious problem 严重的问题"),
        ("Many people now ride bicycles to work.", "现在许多人骑自行车上班。",
         [("bicycle", "[ˈbaɪsɪkl]", "n.自行车"), ("ride", "[raɪd]", "v.骑")], "ride to work 骑车上班"),
        ("Factories must reduce the waste they produce.", "工厂必须减少它们产生的废物。",
         [("factory", "[ˈfæktri]", "n.工厂"), ("reduce", "[rɪˈdjuːs]", "v.减少"), ("waste", "[weɪst]", "n.废物"), ("produce", "[prəˈdjuːs]", "v.产生")], "reduce waste 减少废物"),
        ("Planting trees helps to clean the air.", "植树有助于净化空气。",
         [("plant", "[plɑːnt]", "v.种植"), ("clean", "[kliːn]", "v.净化")], "help to do sth. 有助于做某事"),
        ("Recycling saves energy and natural resources.", "回收利用节约能源和自然资源。",
         [("recycle", "[ˌriːˈsaɪkl]", "v.回收利用"), ("energy", "[ˈenədʒi]", "n.能源"), ("resource", "[rɪˈsɔːs]", "n.资源"), ("natural", "[ˈnætʃrəl]", "adj.自然的")], "natural resources 自然资源"),
        ("Everyone can do something for the planet.", "每个人都能为地球做点事。",
         [("planet", "[ˈplænɪt]", "n.行星；地球"), ("everyone", "[ˈevriwʌn]", "pron.每个人")], "do something for 为……做点事"),
    ], [
        ("What problem does the speaker mention first?", ["Noise", "Air pollution", "Traffic", "Water shortage"], "b", 1, "第一句提到 air pollution。", False),
        ("What can planting trees do?", ["Clean the air", "Save money", "Produce waste", "Build factories"], "a", 4, "第四句：helps to clean the air。", False),
    ]),
    ("104", "L104-Technology", "Lesson 104 Technology and Study", [
        ("Online courses have changed the way we learn.", "网络课程改变了我们的学习方式。",
         [("online", "[ˌɒnˈlaɪn]", "adj.在线的"), ("change", "[tʃeɪndʒ]", "v.改变"), ("learn", "[lɜːn]", "v.学习")], "the way we learn 我们学习的方式"),
        ("Students can watch lectures on their phones.", "学生可以用手机看讲座。",
         [("watch", "[wɒtʃ]", "v.观看"), ("phone", "[fəʊn]", "n.手机")], "on one's phone 用手机"),
        ("Some teachers worry about fewer classroom discussions.", "一些老师担心课堂讨论变少。",
         [("worry", "[ˈwʌri]", "v.担心"), ("discussion", "[dɪˈskʌʃn]", "n.讨论"), ("classroom", "[ˈklɑːsruːm]", "n.教室")], "worry about 担心"),
        ("Good software makes practice more interesting.", "好的软件让练习更有趣。",
         [("software", "[ˈsɒftweə(r)]", "n.软件"), ("practice", "[ˈpræktɪs]", "n.练习"), ("interesting", "[ˈɪntrəstɪŋ]", "adj.有趣的")], "make sth. more interesting 使……更有趣"),
        ("However, nothing replaces a patient teacher.", "然而，什么也代替不了耐心的老师。",
         [("replace", "[rɪˈpleɪs]", "v.代替"), ("patient", "[ˈpeɪʃnt]", "adj.耐心的"), ("however", "[haʊˈevə(r)]", "adv.然而")], "nothing replaces 什么也代替不了"),
        ("Technology works best together with good teaching.", "技术与好的教学结合效果最好。",
         [("technology", "[tekˈnɒlədʒi]", "n.技术"), ("together", "[təˈɡeðə(r)]", "adv.一起")], "together with 与……一起"),
    ], [
        ("What have online courses changed?", ["The way we learn", "The price of phones", "Classroom size", "School hours"], "a", 1, "第一句：changed the way we learn。", False),
        ("What do some teachers worry about?", ["Expensive software", "Fewer classroom discussions", "Long lectures", "Old phones"], "b", 3, "第三句：fewer classroom discussions。", True),
    ]),
]


def tone(seconds, f0, seed):
    """One voiced syllable: harmonics of a gliding f0 under an attack/decay envelope."""
    n = int(seconds * RATE)
    t = np.arange(n) / RATE
    rng = np.random.default_rng(seed)
    glide = f0 * (1 + 0.12 * np.sin(np.pi * t / seconds) * rng.uniform(-1, 1))
    phase = 2 * np.pi * np.cumsum(glide) / RATE
    voice = sum(np.sin(k * phase) / k ** 1.2 * (1.5 if k in (3, 4) else 1.0) for k in range(1, 9))
    env = np.minimum(1, t / 0.03) * np.minimum(1, (seconds - t) / 0.08)
    return 0.22 * voice * env


def sentence_audio(words, seed):
    parts = []
    for i, w in enumerate(words):
        parts.append(tone(0.16 + 0.03 * min(len(w), 8), 130 + 60 * ((seed + i) % 4) / 3, seed * 31 + i))
        parts.append(np.zeros(int(0.05 * RATE)))
    return np.concatenate(parts)


def lrc_time(ms):
    return "%02d:%02d.%02d" % (ms // 60000, ms // 1000 % 60, ms % 1000 // 10)


def temp_line(en, cn, vocab):
    """English with '{lemma [phonetic] gloss}' after each new word, then '|' and the Chinese."""
    out = []
    pending = list(vocab)
    for token in en.split(" "):
        word = token.rstrip(".,?!")
        bare = word.lower()
        for v in pending:
            if bare.startswith(v[0][:max(4, len(v[0]) - 2)]) or bare == v[0]:
                word += " {%s %s %s}" % v
                pending.remove(v)
                break
        out.append(word + token[len(token.rstrip(".,?!")):])
    return " ".join(out) + "|" + cn


def mp3_frame_gains(data):
    """The MPEG-1/2 Layer III frames of data and their gains, as the app's Mp3Frames reads them."""
    v1 = [0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320]
    pos = 0
    if data[:3] == b"ID3":
        size = (data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | (data[9] & 0x7F)
        pos = 10 + size
    gains = []
    first = True
    while pos + 4 <= len(data):
        b1, b2, b3, b4 = data[pos:pos + 4]
        if b1 != 0xFF or (b2 & 0xFE) != 0xFA:  # MPEG-1 Layer III only, as these files are
            pos += 1
            continue
        length = 144 * v1[b3 >> 4] * 1000 // 44100 + ((b3 >> 1) & 1)
        mono = (b4 >> 6) == 3
        side = pos + 4 + (0 if b2 & 1 else 2)
        if first and data[side + (17 if mono else 32):][:4] in (b"Xing", b"Info"):
            first = False
            pos += length
            continue
        first = False
        bits = "".join(format(b, "08b") for b in data[side:side + 32])
        p = 9 + (5 if mono else 3) + 4 * (1 if mono else 2)
        gain = 0
        for _ in range(2 * (1 if mono else 2)):
            part23, global_gain = int(bits[p:p + 12], 2), int(bits[p + 21:p + 29], 2)
            if part23 > 0:
                gain = max(gain, global_gain)
            p += 59
        gains.append(gain)
        pos += length
    return gains


def make_lesson(lid, title, heading, sentences, questions, tmp):
    seed = int(lid)
    audio = [tone(0.8, 150, seed), np.zeros(int(1.2 * RATE))]  # the heading, then a pause
    times = [0]
    now = 2000
    for i, (en, cn, vocab, note) in enumerate(sentences):
        times.append(now)
        s = sentence_audio(en.split(" "), seed * 10 + i)
        audio += [s, np.zeros(int(0.6 * RATE))]
        now += int(round(len(s) * 1000 / RATE)) + 600
    times.append(now)
    audio += [tone(0.5, 110, seed + 99), np.zeros(int(0.7 * RATE))]
    pcm = np.concatenate(audio)
    wav_path = os.path.join(tmp, lid + ".wav")
    with wave.open(wav_path, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(RATE)
        w.writeframes((np.clip(pcm, -1, 1) * 32767).astype("<i2").tobytes())
    out = os.path.join(HERE, "files", lid)
    os.makedirs(out, exist_ok=True)
    mp3 = os.path.join(out, title + ".mp3")
    subprocess.run(["ffmpeg", "-v", "error", "-y", "-i", wav_path, "-codec:a", "libmp3lame", "-b:a", "128k",
                    "-ar", str(RATE), "-ac", "1", "-id3v2_version", "3", "-metadata", "title=" + heading, mp3],
                   check=True)

    rows = {
        "": [heading] + ["<>".join("%s %s %s" % v for v in vocab) for _, _, vocab, _ in sentences] + ["End"],
        "_tip": [heading] + [note for _, _, _, note in sentences] + ["End"],
        "_en": [heading] + [en for en, _, _, _ in sentences] + ["End"],
        "_ch": [heading] + [cn for _, cn, _, _ in sentences] + ["结束"],
        "_temp": ["%s|%s" % (heading, heading)] + [temp_line(en, cn, vocab) for en, cn, vocab, _ in sentences]
        + ["End|结束"],
    }
    names = {}
    for suffix, lines in rows.items():
        text = "[ti:%s]\r\n" % heading + "".join("[%s]%s\r\n" % (lrc_time(t), l) for t, l in zip(times, lines))
        names[suffix] = title + suffix + ".lrc"
        with open(os.path.join(out, names[suffix]), "w", encoding="utf-8") as f:
            f.write(text)

    # the zip holds the audio and the lyrics named title + type, which the app unpacks to the name the player reads
    with zipfile.ZipFile(os.path.join(out, title + ".zip"), "w", zipfile.ZIP_DEFLATED) as z:
        for path, name in [(mp3, title + ".mp3")] + [(os.path.join(out, n), n) for n in names.values()]:
            info = zipfile.ZipInfo(name, date_time=(2018, 9, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_DEFLATED
            z.writestr(info, open(path, "rb").read())

    data = open(mp3, "rb").read()
    gains = mp3_frame_gains(data)
    with open(os.path.join(out, "wave.json"), "w") as f:
        json.dump({"mSampleRate": RATE, "mSamplesPerFrame": 1152, "mFrameNumbers": len(gains),
                   "mframeGain": gains}, f, separators=(",", ":"))

    base = HOST + "course/files/%s/" % lid
    return {
        "id": lid, "parent_id": UNIT, "course_name": title, "album": "六级词汇", "artist": heading,
        "url": base + title + ".mp3", "audio_url": base + title + ".mp3",
        "make_url": base + names[""], "comment_url": base + names["_tip"], "en_url": base + names["_en"],
        "cn_url": base + names["_ch"], "temp_url": base + names["_temp"],
        "ispush": "0", "duration": int(round(len(gains) * 1152 * 1000 / RATE)), "size": len(data), "isfav": "0",
        "islocal": False, "question_type": "1", "has_course": 1, "updatetime": UPDATE_TIME,
        "question": [{"tId": "%s%03d" % (lid, i + 1), "title": q + ("[%s]" % lrc_time(times[n]) if stamp else ""),
                      "option": opts, "answer": ["%s [%s]" % (letter, lrc_time(times[n]))], "parse": parse}
                     for i, (q, opts, letter, n, parse, stamp) in enumerate(questions)],
    }, [v for _, _, vocab, _ in sentences for v in vocab]


def word_audio(word, tmp, path):
    pcm = np.concatenate([sentence_audio([word], len(word)), np.zeros(int(0.2 * RATE))])
    wav_path = os.path.join(tmp, "w.wav")
    with wave.open(wav_path, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(RATE)
        w.writeframes((np.clip(pcm, -1, 1) * 32767).astype("<i2").tobytes())
    subprocess.run(["ffmpeg", "-v", "error", "-y", "-i", wav_path, "-codec:a", "libmp3lame", "-b:a", "128k",
                    "-ar", str(RATE), "-ac", "1", path], check=True)


def main():
    with tempfile.TemporaryDirectory() as tmp:
        course, words = [], []
        for lesson in LESSONS:
            bean, vocab = make_lesson(*lesson, tmp)
            course.append(bean)
            for v in vocab:
                if v[0] not in [w[0] for w in words]:
                    words.append(v)
        qdir = os.path.join(DATA, "questions", "question")
        os.makedirs(qdir, exist_ok=True)
        for bean in course:
            with open(os.path.join(qdir, bean["id"] + "-0.json"), "w", encoding="utf-8") as f:
                json.dump({"list": bean["question"]}, f, ensure_ascii=False, indent=1)
        os.makedirs(os.path.join(HERE, "1"), exist_ok=True)
        with open(os.path.join(HERE, "1", "10-lessons.json"), "w", encoding="utf-8") as f:
            json.dump({"id": UNIT, "unit_name": "Unit 1 校园与生活", "course": course}, f, ensure_ascii=False, indent=1)

        # the word recording table: the first six words already have a recording (state 1) for both accents
        table = []
        wdir = os.path.join(DATA, "lessons", "words")
        os.makedirs(wdir, exist_ok=True)
        for i, (word, phon, gloss) in enumerate(words):
            entry = {"word_no": "%04d" % (i + 1), "word": word, "translate": gloss, "en_phonogram": phon,
                     "am_phonogram": phon, "en_mp3": "", "am_mp3": "", "en_state": 0, "am_state": 0}
            if i < 6:
                for accent in ("en", "am"):
                    word_audio(word, tmp, os.path.join(wdir, "%s_%s.mp3" % (word, accent)))
                    entry[accent + "_mp3"] = HOST + "lessons/words/%s_%s.mp3" % (word, accent)
                    entry[accent + "_state"] = 1
            table.append(entry)
        with open(os.path.join(DATA, "lessons", "words.json"), "w", encoding="utf-8") as f:
            json.dump({"words": table}, f, ensure_ascii=False, indent=1)


if __name__ == "__main__":
    main()
