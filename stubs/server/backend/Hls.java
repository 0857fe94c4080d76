// Stand-in for the app's own backend API (api/ApiService.kt), which can't be had: the streams of the
// replacement server. Each stream the seed names (a media path ending in .m3u8) is served as a small
// generated HLS stream: a master playlist with two renditions, their VOD media playlists, and MPEG-TS
// segments that hold a plain grey H.264 picture (an IDR frame, then frames that repeat it). No real video.
package backend;

import backend.Http.Resp;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Hls {
    static final int SEGMENTS = 3, SEGMENT_SECONDS = 2, FPS = 10;
    /** Rendition heights; the width is 16:9 and both are whole macroblocks. */
    static final int[] HEIGHTS = {144, 288};
    private static final Pattern MEDIA = Pattern.compile("(.+)/(\\d+)p\\.m3u8"), SEGMENT = Pattern.compile("(.+)/(\\d+)p/(\\d+)\\.ts");
    private static final int VIDEO_PID = 0x100, PMT_PID = 0x1000;

    private Hls() {}

    /** The playlist or segment at a media path, or null when the path is not part of a stream. */
    static Resp serve(String path) {
        Matcher m = SEGMENT.matcher(path);
        if (m.matches()) {
            int h = rendition(m.group(2)), i = Integer.parseInt(m.group(3));
            return h < 0 || i >= SEGMENTS ? null : new Resp(200, "video/mp2t", segment(h * 16 / 9, h, i));
        }
        m = MEDIA.matcher(path);
        if (m.matches()) return rendition(m.group(2)) < 0 ? null : playlist(mediaPlaylist(m.group(2)));
        if (!path.endsWith(".m3u8")) return null;
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 5);
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        for (int h : HEIGHTS) b.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(h * 1000).append(",RESOLUTION=")
                .append(h * 16 / 9).append('x').append(h).append(",CODECS=\"avc1.42c015\"\n").append(name).append('/').append(h).append("p.m3u8\n");
        return playlist(b.toString());
    }

    private static int rendition(String height) {
        for (int h : HEIGHTS) if (String.valueOf(h).equals(height)) return h;
        return -1;
    }

    private static Resp playlist(String text) { return new Resp(200, "application/vnd.apple.mpegurl", text.getBytes(StandardCharsets.UTF_8)); }

    private static String mediaPlaylist(String height) {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int i = 0; i < SEGMENTS; i++) b.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(height).append("p/").append(i).append(".ts\n");
        return b.append("#EXT-X-ENDLIST\n").toString();
    }

    // ---- MPEG-TS

    /** Segment i: PAT, PMT, then one PES per frame; the first frame is an IDR picture with SPS and PPS. */
    static byte[] segment(int width, int height, int index) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        psi(out, 0, new byte[]{0x00, (byte) 0xB0, 13, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00, 0x00, 0x01,
                (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID});
        psi(out, PMT_PID, new byte[]{0x02, (byte) 0xB0, 18, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00,
                (byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID, (byte) 0xF0, 0x00,
                0x1B, (byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID, (byte) 0xF0, 0x00});
        int frames = FPS * SEGMENT_SECONDS, cc = 0;
        for (int f = 0; f < frames; f++) {
            long pts = 126_000L + (long) (index * frames + f) * 90_000 / FPS;
            byte[] pes = pes(pts, frame(width / 16, height / 16, index, f));
            for (int off = 0; off < pes.length; cc++) off = packet(out, cc, off == 0, off == 0 && f == 0, off == 0 ? pts - 9_000 : -1, pes, off);
        }
        return out.toByteArray();
    }

    /** A PSI table (its section without the CRC) in one packet of pid. */
    private static void psi(ByteArrayOutputStream out, int pid, byte[] section) {
        out.write(0x47);
        out.write(0x40 | pid >> 8);
        out.write(pid & 0xFF);
        out.write(0x10);
        out.write(0); // pointer field
        out.write(section, 0, section.length);
        int crc = crc32(section);
        for (int s = 24; s >= 0; s -= 8) out.write(crc >> s & 0xFF);
        for (int i = 5 + section.length + 4; i < 188; i++) out.write(0xFF);
    }

    /** One video packet from data[off..], with an adaptation field for the PCR, a key frame or stuffing; the next offset. */
    private static int packet(ByteArrayOutputStream out, int cc, boolean start, boolean key, long pcr, byte[] data, int off) {
        int left = data.length - off;
        boolean af = key || pcr >= 0 || left < 184;
        int afBody = af ? 1 + (pcr >= 0 ? 6 : 0) : 0, room = 184 - (af ? 1 + afBody : 0), n = Math.min(left, room);
        out.write(0x47);
        out.write((start ? 0x40 : 0) | VIDEO_PID >> 8);
        out.write(VIDEO_PID & 0xFF);
        out.write((af ? 0x30 : 0x10) | (cc & 0x0F));
        if (af) {
            out.write(afBody + room - n);
            out.write((key ? 0x40 : 0) | (pcr >= 0 ? 0x10 : 0));
            if (pcr >= 0) {
                out.write((int) (pcr >> 25));
                out.write((int) (pcr >> 17));
                out.write((int) (pcr >> 9));
                out.write((int) (pcr >> 1));
                out.write((int) ((pcr & 1) << 7) | 0x7E);
                out.write(0);
            }
            for (int i = n; i < room; i++) out.write(0xFF);
        }
        out.write(data, off, n);
        return off + n;
    }

    private static byte[] pes(long pts, byte[] es) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0); out.write(0); out.write(1); out.write(0xE0);
        out.write(0); out.write(0); // unbounded length, as video PES may be
        out.write(0x80); out.write(0x80); out.write(5);
        out.write((int) (0x21 | (pts >> 29 & 0x0E)));
        out.write((int) (pts >> 22));
        out.write((int) (pts >> 14 & 0xFE | 1));
        out.write((int) (pts >> 7));
        out.write((int) (pts << 1 | 1));
        out.write(es, 0, es.length);
        return out.toByteArray();
    }

    private static int crc32(byte[] data) {
        int crc = 0xFFFFFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 24;
            for (int i = 0; i < 8; i++) crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
        }
        return crc;
    }

    // ---- H.264 (Baseline, CAVLC)

    /** One access unit: frame 0 of a segment is an IDR picture of flat grey macroblocks, the others skip every macroblock. */
    private static byte[] frame(int mbWidth, int mbHeight, int segment, int f) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0, 9, new byte[]{(byte) (f == 0 ? 0x10 : 0x30)}); // access unit delimiter: I, or I and P
        int mbs = mbWidth * mbHeight;
        if (f == 0) {
            Bits sps = new Bits();
            sps.u(8, 66); sps.u(8, 0xC0); sps.u(8, 21); // Baseline (constrained), level 2.1
            sps.ue(0); sps.ue(0); sps.ue(2); sps.ue(1); sps.u(1, 0); // id, log2_max_frame_num - 4, POC type 2, 1 ref, no gaps
            sps.ue(mbWidth - 1); sps.ue(mbHeight - 1); sps.u(1, 1); sps.u(1, 1); sps.u(1, 0); sps.u(1, 0);
            nal(out, 3, 7, sps.rbsp());
            Bits pps = new Bits();
            pps.ue(0); pps.ue(0); pps.u(1, 0); pps.u(1, 0); pps.ue(0); pps.ue(0); pps.ue(0); pps.u(1, 0); pps.u(2, 0);
            pps.se(0); pps.se(0); pps.se(0); pps.u(1, 0); pps.u(1, 0); pps.u(1, 0);
            nal(out, 3, 8, pps.rbsp());
            Bits s = new Bits();
            s.ue(0); s.ue(7); s.ue(0); s.u(4, 0); s.ue(segment & 0xFFFF); // first mb, I slice, pps, frame_num, idr_pic_id
            s.u(1, 0); s.u(1, 0); s.se(0); // dec_ref_pic_marking, slice_qp_delta
            for (int i = 0; i < mbs; i++) { s.ue(3); s.ue(0); s.se(0); s.u(1, 1); } // I_16x16 DC, chroma DC, qp delta 0, no coefficients
            nal(out, 3, 5, s.rbsp());
        } else {
            Bits s = new Bits();
            s.ue(0); s.ue(5); s.ue(0); s.u(4, f & 15); // first mb, P slice, pps, frame_num
            s.u(1, 0); s.u(1, 0); s.u(1, 0); s.se(0); // no ref override, no list change, sliding window, slice_qp_delta
            s.ue(mbs); // every macroblock skipped
            nal(out, 2, 1, s.rbsp());
        }
        return out.toByteArray();
    }

    /** A NAL unit with its start code, the payload escaped against start code emulation. */
    private static void nal(ByteArrayOutputStream out, int refIdc, int type, byte[] rbsp) {
        out.write(0); out.write(0); out.write(0); out.write(1);
        out.write(refIdc << 5 | type);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros >= 2 && (b & 0xFF) <= 3) { out.write(3); zeros = 0; }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    /** A bit writer with Exp-Golomb codes. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int cur, n;

        void u(int bits, int v) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = cur << 1 | (v >> i & 1);
                if (++n == 8) { out.write(cur); cur = 0; n = 0; }
            }
        }

        void ue(int v) {
            int len = 32 - Integer.numberOfLeadingZeros(v + 1);
            u(len - 1, 0);
            u(len, v + 1);
        }

        void se(int v) { ue(v <= 0 ? -2 * v : 2 * v - 1); }

        byte[] rbsp() {
            u(1, 1);
            while (n != 0) u(1, 0);
            return out.toByteArray();
        }
    }
}
