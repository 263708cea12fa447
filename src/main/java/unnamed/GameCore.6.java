package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCore implements Listener {
    private static final int[] kerning;
    private static final int[] advances;
    private static final int[] offsets;
    private static final int[] lengths;
    private static final int[] masks;
    private static final int[] hintIds;
    public static final long[] keyValues;
    public static final int[] keyTable;
    public static final byte[][] frameBuffers;
    public static final int[][] primaryTable;
    public static final int[][] secondaryTable;
    public static final int[] colors;
    public static final int[] gaps;
    private static short[] keyCodes;
    private static MIDlet midlet;
    private static String[] labelTable;
    private static short[] flags;
    private static String[] labels;
    private static String defaultLocale;
    private static long accumulatedMs;
    private static String[] localLabels;
    private static int frameDelta;
    private static boolean longFrameFlag;
    private static int lastFrameTime;
    private static String[] resourceNames;
    private static String[] dialogs;
    private static int clampedFrame;
    private static int lastKey;
    private static long longFrameThreshold;
    private static int cursorY;
    private static long lastFrameMillis;
    private static int selectedIndex;
    private static int baseIndex;
    private static int pageIndex;
    private static int flagCount;
    private static int aux;
    private static int stringTableIndex;
    public static Listener currentScreen;
    public static AlertController appDescriptor;
    public static Stage gameData;
    public static byte[] buffer;
    public static Sprite currentLevel;
    public static GameCore instance;
    public static long startTime;
    public static int baseX;
    public static boolean startupFlag;
    public static GameCore secondInstance;
    public static boolean paused;
    public static Listener activeListener;
    public static boolean suspended;
    public static boolean saveOk = true;
    public static int cycle;
    public static boolean enabledFlag = true;
    public static int[] menuItems;
    public static int[] itemOrder;
    public static int[] angles;
    public static int bestScore;
    public static int adjustX;
    public static int adjustY;
    public static int difficulty;
    public static int coinCount;
    public static int counter;
    public static int armorId;
    private long[] eventTimes;
    private int[] keyArray;
    private long accumulatedTicks;
    private int frameLimit;
    private long eventState;
    private int frameCount;
    private boolean screenChanged;
    private long pendingEvents;
    private long activeMask;
    private int eventTail;
    private int eventHead;
    public int maxTicks;

    // Fixed-point angle (degrees << 10) of the vector given by the two components.
    public static int fixedMultiply(int value0, int value1) {
        int factor0;
        int factor1 = value0;
        int abs0 = abs_(value0);
        int abs1 = abs_(value1);
        // A zero first component returns early, which also keeps a zero vector from reaching
        // divFixed with a zero divisor.
        if (factor1 == 0) {
            if (value1 < 0) {
                return 180 << 10;
            }
            return 0;
        }
        // The smaller magnitude is divided by the larger, so the ratio never exceeds one
        // fixed-point unit and stays in the range the series is fitted for.
        if (abs0 >= abs1) {
            factor0 = divFixed(abs1, abs0);
        } else {
            factor0 = divFixed(abs0, abs1);
        }
        int temp = mulFixed(factor0, factor0);
        temp = mulFixed(factor0, 617 + divFixed(572, 1442 + temp) - mulFixed(52, temp));
        if (abs0 >= abs1) {
            temp = 1608 - temp;
        }
        if (value1 < 0) {
            temp = 3216 - temp;
        }
        if (value0 < 0) {
            temp = -temp;
        }
        // Scales radians to degrees, so the quarter-turn value 1608 becomes 90 << 10; the result
        // is then wrapped into 0 up to but not including 360 << 10.
        temp = divFixed(mulFixed(temp, 90 << 10), 1608) % (360 << 10);
        return temp >= 0 ? temp : temp + (360 << 10);
    }

    // Replaces %0..%9 with the matching argument and %% with a percent sign.
    public static String formatMessage(int resourceIndex, String[] args) {
        String tpl = getString(resourceIndex);
        int skip = 0;
        int state = 0;
        int len = tpl.length();
        StringBuffer sb = new StringBuffer(len);
        // A single digit after % picks the argument. A digit outside the argument range, or a
        // trailing lone %, is dropped without output.
        for (int i = 0; i < len; i += skip) {
            switch (state) {
                case 0:
                    if ('%' != tpl.charAt(i)) {
                        sb.append(tpl.charAt(i));
                    } else {
                        state = 1;
                    }
                    skip = 1;
                    break;
                case 1:
                    if ('%' != tpl.charAt(i)) {
                        int idx = tpl.charAt(i) - 48;
                        if (idx >= 0 && idx < args.length) {
                            sb.append(args[idx]);
                        }
                    } else {
                        sb.append('%');
                    }
                    skip = 1;
                    state = 0;
                    break;
                default:
                    break;
            }
        }
        return sb.toString();
    }

    private static String buildResourceName(int i, String lang) {
        String addrstr = resourceNames[i];
        // The name needs at least one char that is not '/', or charAt throws.
        while (addrstr.charAt(0) == '/') {
            addrstr = addrstr.substring(1);
        }
        if (lang == null) {
            lang = "";
        }
        // The result never exceeds 31 chars. For example, with locale "en" the base is cut to 29.
        int maxLen = 31 - lang.length() - "".length();
        if (addrstr.length() > maxLen) {
            addrstr = addrstr.substring(0, maxLen);
        }
        return new StringBuffer().append(addrstr).append("").append(lang).toString();
    }

    public static int parseFixed(String value) {
        boolean negative = false;
        // The value must not be empty. Integer parts beyond about two million overflow in the
        // shift.
        if (value.charAt(0) == '-') {
            negative = true;
        }
        int sepIdx = value.indexOf(46);
        if (sepIdx != -1) {
            String rightPart = (value.substring(sepIdx + 1, value.length())) + "0000";
            if (rightPart.length() > 4) {
                rightPart = rightPart.substring(0, 4);
            }
            // The fraction is padded or cut to four digits and scaled to 10 fractional bits. For
            // example, "1.5" gives 1024 + 5120000 / 10000 = 1536, and "-0.5" gives -512 because
            // the sign is applied separately.
            int tempResult = (Integer.parseInt(value.substring(negative ? 1 : 0, sepIdx)) << 10) + (Integer.parseInt(rightPart) << 10) / 10000;
            return negative ? -tempResult : tempResult;
        }
        return Integer.parseInt(value) << 10;
    }

    public final int updateFrame(int dt) {
        long now = System.currentTimeMillis();
        // A wall-clock gap above the threshold runs a pause and resume cycle, unless the game is
        // already paused.
        if (now - lastFrameMillis - accumulatedMs > longFrameThreshold) {
            longFrameFlag = true;
        }
        lastFrameMillis = now;
        accumulatedMs = 0;
        boolean needPause = longFrameFlag;
        longFrameFlag = false;
        accumulatedMs = 0;
        if (needPause && !paused) {
            pauseGame();
            resumeGame();
        }
        if (suspended) {
            return 100;
        }
        // Events queued for the previous screen are dropped on the frame after a switch, so input
        // never reaches a screen it was not meant for.
        if (!screenChanged) {
            int lim;
            expireEvents();
            for (lim = this.maxTicks; eventHead != eventTail && lim-- > 0; processEvent(true)) {
            }
            eventState = activeMask | pendingEvents;
            pendingEvents = 0;
        } else {
            eventTail = 0;
            eventHead = 0;
            pendingEvents = 0;
            activeMask = 0;
            eventState = 0;
            screenChanged = false;
        }
        clampedFrame = dt;
        frameDelta = dt - lastFrameTime;
        lastFrameTime = dt;
        // One long stall advances the screen by at most 200, so game time does not jump after a
        // pause.
        if (frameDelta > 200) {
            frameDelta = 200;
            clampedFrame = lastFrameTime + 200;
            dt = clampedFrame;
        }
        accumulatedTicks += (long) frameDelta;
        // frameCount restarts each time more than 1000 ticks have built up, and the remainder
        // carries over to the next second.
        if (accumulatedTicks > 1000) {
            ++frameCount;
            frameCount = 0;
            accumulatedTicks -= (long) 1000;
        } else {
            ++frameCount;
        }
        // On a switch the outgoing screen gets onShow and the incoming one gets onTick, and the
        // frame ends there with 0, so the new screen gets no onSizeChanged until the next call.
        if (currentScreen != activeListener) {
            if (currentScreen != null) {
                currentScreen.onShow();
                appDescriptor.reset();
            }
            currentScreen = activeListener;
            screenChanged = true;
            if (currentScreen != null) {
                currentScreen.onTick();
                return 0;
            }
        }
        if (currentScreen != null) {
            currentScreen.onSizeChanged(dt, frameDelta);
        }
        return 40;
    }

    public static String getString(int resIndex) {
        if (labelTable == null) {
            startTimer();
            DataInputStream is;
            if (0 != 0) {
                byte[] bytes = loadResourceBytes(stringTableIndex + 0);
                is = new DataInputStream(new ByteArrayInputStream(bytes));
            } else {
                is = new DataInputStream(openStream(stringTableIndex + 0));
            }
            String stringTable = null;
            String lengthTable = null;
            try {
                stringTable = is.readUTF();
                lengthTable = is.readUTF();
            }
            catch (IOException er) {
                // the tables stay incomplete
            }
            finally {
                closeStream(is);
            }
            int currentOffset = 0;
            // Each char of the length table is the length of one string, taken in order from the
            // joined text. For example, lengths 3 and 2 split "abcde" into "abc" and "de".
            int strNum = lengthTable.length();
            String[] tempTable = new String[strNum];
            for (int i = 0; i < strNum; ++i) {
                int strLen = lengthTable.charAt(i) & 0xFFFF;
                tempTable[i] = stringTable.substring(currentOffset, currentOffset + strLen);
                currentOffset += strLen;
            }
            stopTimer();
            // The table is published only once it is fully built, so later calls never see a
            // partial table.
            labelTable = tempTable;
        }
        return labelTable[resIndex];
    }

    public static byte[] loadResourceBytes(int i) {
        int siz;
        Object s = openResource(i, null);
        if (s == null) {
            return null;
        }
        if (s instanceof InputStream) {
            InputStream input = (InputStream) s;
            startTimer();
            DataInputStream dis = new DataInputStream(input);
            byte[] buff = new byte[1000];
            byte[] dat;
            try {
                // A stream that is empty from the start makes read return -1, so the array size is
                // negative and the method returns null.
                dat = new byte[siz = dis.read(buff)];
                System.arraycopy(buff, 0, dat, 0, dat.length);
                // Each 1000-byte chunk regrows the whole array, so copying cost grows with the
                // square of the resource size.
                while ((siz = dis.read(buff)) != -1) {
                    byte[] newdat = new byte[dat.length + siz];
                    System.arraycopy(dat, 0, newdat, 0, dat.length);
                    System.arraycopy(buff, 0, newdat, dat.length, siz);
                    dat = newdat;
                }
            }
            catch (Exception e) {
                dat = null;
            }
            finally {
                closeStream(dis);
            }
            stopTimer();
            return dat;
        }
        if (s instanceof RecordStore) {
            return readRecord((RecordStore) s);
        }
        return null;
    }

    public static void loadResources(MIDlet mid) {
        startTimer();
        midlet = mid;
        InputStream is = openResource("/resources.dat");
        DataInputStream dis = new DataInputStream(is);
        // Fields are read in file order, so the order of these reads must match the resource
        // layout. The three leading bytes and the later short are skipped.
        try {
            dis.readUnsignedByte();
            dis.readUnsignedByte();
            dis.readUnsignedByte();
            int code = dis.readUnsignedShort();
            resourceNames = new String[code];
            for (int i = 0; i < code; ++i) {
                resourceNames[i] = readUtf(dis);
            }
            Sprite.readTables(dis);
            Sprite.readHeader(dis);
            startTimer();
            stringTableIndex = dis.readUnsignedShort();
            labelTable = null;
            stopTimer();
            dis.readUnsignedShort();
            int j = dis.readUnsignedByte();
            labels = new String[j];
            localLabels = new String[j];
            for (int k = 0; k < j; ++k) {
                labels[k] = readUtf(dis);
                localLabels[k] = dis.readUTF();
            }
            if (dis.available() > 0) {
                if ((flagCount = dis.readShort()) > 0) {
                    keyCodes = new short[flagCount];
                    flags = new short[flagCount];
                    dialogs = new String[flagCount];
                    for (int i = 0; i < flagCount; ++i) {
                        keyCodes[i] = dis.readShort();
                        flags[i] = dis.readShort();
                        // Only entries with the top bit set carry a dialog string. The others
                        // leave their slot null.
                        if ((flags[i] & 0x8000) == 0) continue;
                        dialogs[i] = readUtf(dis);
                    }
                }
            } else {
                flagCount = 0;
            }
        }
        catch (Exception e) {
            // a damaged resource table leaves the remaining entries unset
        }
        finally {
            closeStream(dis);
        }
        stopTimer();
    }

    private static Object openResource(int i, String lang) {
        Object s;
        startTimer();
        if (isFlagged(i)) {
            String addr = buildResourceName(i, getLocaleName());
            startTimer();
            s = openStore(addr);
            if (s == null) {
                s = openStore(buildResourceName(i, null));
            }
            stopTimer();
            if (s != null) {
                return s;
            }
        }
        String addrstr = resourceNames[i];
        String lang2 = getLocaleName();
        int addr = addrstr.lastIndexOf(46);
        String localized;
        if (addr != -1) {
            // Lookup order is the record store (localized name, then plain), then "/img/a_en.png",
            // then "/img/en/a.png", then the bare name, shown for "/img/a.png" with locale "en".
            localized = new StringBuffer().append(addrstr.substring(0, addr)).append("_").append(lang2).append(addrstr.substring(addr)).toString();
        } else {
            localized = new StringBuffer().append(addrstr).append("_").append(lang2).toString();
        }
        s = openResource(localized);
        if (s == null) {
            lang2 = getLocaleName();
            addr = addrstr.lastIndexOf(47);
            if (addr != -1) {
                localized = new StringBuffer().append(addrstr.substring(0, addr + 1)).append(lang2).append(addrstr.substring(addr)).toString();
            } else {
                // Without a slash the locale becomes a leading folder, so "a.png" gives
                // "en/a.png".
                localized = new StringBuffer().append(lang2).append("/").append(addrstr).toString();
            }
            s = openResource(localized);
        }
        if (s == null) {
            s = openResource(resourceNames[i]);
            stopTimer();
        }
        return s;
    }

    public static void saveState() {
        int i;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // This write order and these counts must match the reader in initialize exactly, or
            // every later field is read shifted.
            for (i = 0; i < 8 * Ship.reloadTicks; ++i) {
                dos.writeInt(menuItems[i]);
            }
            for (i = 0; i < 14; ++i) {
                dos.writeInt(angles[i]);
            }
            for (i = 0; i < 8; ++i) {
                dos.writeInt(itemOrder[i]);
            }
            dos.writeInt(counter);
            dos.writeInt(difficulty);
            dos.writeInt(coinCount);
            dos.writeInt(adjustX);
            dos.writeInt(adjustY);
            dos.writeInt(armorId);
            dos.writeInt(bestScore);
            dos.writeInt(cycle);
            dos.flush();
            byte[] bytes = baos.toByteArray();
            if (isFlagged(158)) {
                String name = buildResourceName(158, null);
                startTimer();
                RecordStore rs = null;
                boolean saved = true;
                try {
                    rs = RecordStore.openRecordStore(name, true);
                    // The store holds a single record. Record 1 is overwritten once it exists.
                    if (rs.getNumRecords() > 0) {
                        rs.setRecord(1, bytes, 0, bytes.length);
                    } else {
                        rs.addRecord(bytes, 0, bytes.length);
                    }
                }
                catch (Throwable th) {
                    saved = false;
                }
                finally {
                    close(rs);
                }
                stopTimer();
                // saveOk reports whether the last store write succeeded.
                saveOk = saved;
                dos.close();
                baos.close();
                System.gc();
                return;
            }
            // This runs only when resource 158 is not flagged. Being unchecked, it bypasses the
            // IOException handler and leaves saveOk unchanged.
            throw new IllegalArgumentException(new StringBuffer().append("Attempt to overwrite a read only resource ").append(158).toString());
        }
        catch (IOException er) {
            saveOk = false;
            return;
        }
    }

    public final void initialize() {
        this.maxTicks = Integer.MAX_VALUE;
        instance = this;
        this.frameLimit = 3000;
        expireEvents();
        baseX = Sprite.getFrameBottom(1);
        frameBuffers[0] = loadResourceBytes(11);
        frameBuffers[1] = loadResourceBytes(13);
        frameBuffers[2] = loadResourceBytes(12);
        frameBuffers[3] = loadResourceBytes(10);
        frameBuffers[4] = loadResourceBytes(14);
        frameBuffers[5] = loadResourceBytes(16);
        frameBuffers[6] = loadResourceBytes(15);
        startupFlag = false;
        Ship.initTables();
        // buffer is a separate working copy, so changes to it leave frameBuffers[1] as loaded.
        // Resource 13 must exist, or this throws.
        buffer = new byte[frameBuffers[1].length];
        System.arraycopy(frameBuffers[1], 0, buffer, 0, buffer.length);
        initTables();
        if (0 == 0) {
            byte[] bytes = loadResourceBytes(158);
            if (bytes != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                DataInputStream dis = new DataInputStream(bais);
                try {
                    int i2;
                    for (i2 = 0; i2 < 8 * Ship.reloadTicks; ++i2) {
                        menuItems[i2] = dis.readInt();
                    }
                    for (i2 = 0; i2 < 14; ++i2) {
                        angles[i2] = dis.readInt();
                    }
                    for (i2 = 0; i2 < 8; ++i2) {
                        itemOrder[i2] = dis.readInt();
                    }
                    counter = dis.readInt();
                    difficulty = dis.readInt();
                    coinCount = dis.readInt();
                    adjustX = dis.readInt();
                    adjustY = dis.readInt();
                    armorId = dis.readInt();
                    bestScore = dis.readInt();
                    cycle = dis.readInt();
                    dis.close();
                    bais.close();
                    System.gc();
                }
                catch (IOException er) {
                    initTables();
                    saveState();
                }
                applyLoadedState();
            } else {
                initTables();
                saveState();
            }
        }
        secondInstance = new GameCore(false, false);
        gameData = new Stage();
        appDescriptor = new AlertController();
        int[] keys = keyTable;
        long[] values = keyValues;
        // Keys and values are paired by index, so their lengths must match.
        if (keys != null && values != null && keys.length != values.length) {
            throw new IllegalArgumentException("Keys and values number mismatch");
        }
        keyArray = keys;
        eventTimes = values;
        cursorY = -1;
        lastKey = -1;
        String vol = getAppProperty("MusicVolume");
        if (vol != null) {
            // Volumes are clamped to 30..100, falling back to 60 when the property is not a
            // number.
            Sprite.setVolumeLevel(Math.min(100, Math.max(30, parseIntOr(vol, 60))));
        }
        if ((vol = getAppProperty("SoundVolume")) != null) {
            Sprite.setLoopCount(Math.min(100, Math.max(30, parseIntOr(vol, 60))));
        }
        if ((vol = getAppProperty("LongframeThreshold")) != null) {
            // The threshold is clamped to 100..5000 ms, falling back to 600.
            longFrameThreshold = Math.min(5000, Math.max(100, parseIntOr(vol, 600)));
        }
        setListener(new Stopwatch(0));
    }
}
