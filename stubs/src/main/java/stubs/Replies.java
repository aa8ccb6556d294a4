package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The replies of the data server's stand-in, each in the layout that the calling screen's parser
 * reads, computed from the data file and the request's parameters. What the app posts (users,
 * comments, replies, quiz answers, profile fields) is kept while it runs.
 */
final class Replies {
    /** A reply: its body, whether it goes out as it is (else gzip), and extra headers. */
    static final class Reply {
        final byte[] body;
        final boolean plain;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(byte[] body, boolean plain) {
            this.body = body;
            this.plain = plain;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final class User {
        String code, name, password, fullName, phone, email, gender, age, state, marketing;
    }

    private static final class Comment {
        int id;
        String section, forum, author, date, text;
        final List<Comment> replies = new ArrayList<>();
    }

    private final Data data;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final Map<String, String> profileFields = new HashMap<>();
    private final Map<String, Reply> notices = new HashMap<>();
    private final Map<String, String[]> newAlerts = new HashMap<>();
    private final List<String[]> answers = new ArrayList<>();
    private final Map<String, String> announced = new HashMap<>();
    private final List<String[]> queued = new ArrayList<>();
    private int nextId = 1000;
    private int displayAdsServed;
    /** The accounts of the email of a sign-up with a taken name, offered by the next message popup. */
    private List<User> restorable;

    Replies(Data data) {
        this.data = data;
        for (String[] c : data.all("comment")) {
            Comment comment = comment(c[1], c[2], Integer.parseInt(c[3]), c[4], c[5], c[6]);
            comments.put(c[3], comment);
        }
        for (String[] r : data.all("reply")) {
            Comment parent = comments.get(r[1]);
            parent.replies.add(comment(parent.section, parent.forum, Integer.parseInt(r[2]), r[3], r[4], r[5]));
        }
        for (String[] a : data.all("account")) {
            User u = new User();
            u.code = a[1];
            u.name = a[2];
            u.password = a[3];
            u.email = a[4];
            users.put(u.name.toLowerCase(Locale.ROOT), u);
        }
        for (String[] n : data.all("notice")) {
            notice(n[1], Integer.parseInt(n[2]), n[3], n[4], n[5]);
        }
    }

    private static Comment comment(String section, String forum, int id, String author, String date, String text) {
        Comment c = new Comment();
        c.section = section;
        c.forum = forum;
        c.id = id;
        c.author = author;
        c.date = date;
        c.text = text;
        return c;
    }

    /** The next reply to path is a notice of that code (12 update, 22 go to) with its link. */
    synchronized void notice(String path, int code, String title, String text, String link) {
        notices.put(path, gz(new Wire().i(0).err(code, title, text).s(link)));
    }

    /** A new scoring alert on a match (type 1 wicket, 2 four, 3 six, 4 milestone), as the next ball brings. */
    synchronized void alert(String matchId, int type, String title, String text) {
        String[] last = alertOf(matchId);
        String serial = String.valueOf(last == null ? 1 : num(last[2], 0) + 1);
        newAlerts.put(matchId, new String[] {"alert", matchId, serial, String.valueOf(type), title, text});
    }

    private String[] alertOf(String matchId) {
        return newAlerts.containsKey(matchId) ? newAlerts.get(matchId) : data.one("alert", 1, matchId);
    }

    /**
     * A header to send once with the next data reply (a test's way to announce a popup); newReq
     * goes with every live update until the app asks for its poll, quiz or message.
     */
    synchronized void announce(String header, String value) {
        String asked = value.endsWith("P") ? "/pool/pool.action" : value.endsWith("Q") ? "/quiz/quiz.action" : "/message/message.action";
        queued.add(header.equals("newReq") ? new String[] {header, value, asked} : new String[] {header, value});
    }

    /** The reply to a data request on path (after /service, slashes folded) with its parameters. */
    synchronized Reply answer(String path, Map<String, String> p) {
        Reply reply = notices.containsKey(path) ? notices.remove(path) : route(path, p);
        if (reply != null) {
            if (p.containsKey("alc")) {
                // the app keeps this as the match's alert count and sends it back as alc
                String[] alert = alertOf(p.get("mi"));
                reply.header("alertCount", p.get("mi") == null ? p.get("alc") : alert == null ? "0" : alert[2]);
            }
            for (String[] a : data.where("announce", 1, path)) {
                if (!announced.containsKey(path)) {
                    reply.header(a[2], a[3]);
                }
            }
            announced.put(path, "");
            for (String[] q : queued) {
                if (q.length < 3 || p.containsKey("alc")) {
                    reply.header(q[0], q[1]);
                }
            }
            // the app keeps newReq in one field that every reply sets, so a server announces a
            // popup with each live update until the app asks for it; the others go once
            queued.removeIf(q -> q.length < 3 || path.equals(q[2]));
        }
        return reply;
    }

    private Reply route(String path, Map<String, String> p) {
        switch (path) {
            case "/application-hidden-request.action": return startup(p);
            case "/application-sub-menus.action": return subMenus(p);
            case "/live/live-matches.action": return liveMatches();
            case "/live/live-update.action": return liveUpdate(p);
            case "/live/full-score-card.action": return scorecard(p.get("mi"));
            case "/recentmatches/recent-match-data.action":
                return "1".equals(p.get("minfo")) ? matchInfo(p.get("mi")) : scorecard(p.get("mi"));
            case "/live/commentry.action": return commentary(p.get("mi"));
            case "/live/squad.action": return squad(p.get("tn"));
            case "/live/player-profile.action": return profile(p.get("pid"));
            case "/live/overs-graph-data.action": return oversGraph(p);
            case "/live/wagon-graph.action": return wagonWheel(p);
            case "/live/match-high-light.action": return highlights(p);
            case "/live/match-pulse.action": return pulse(p.get("mi"));
            case "/live/send-match-status.action": return matchStatus(p.get("mi"));
            case "/recentmatches/recent-matches-list.action": return gz(recentRows(new Wire()));
            case "/recentmatches/recent-series-list.action": return seriesList();
            case "/recentmatches/recent-series-types.action": return seriesTypes(p.get("tid"));
            case "/recentmatches/recent-series-data.action": return gz(tournament(new Wire(), p.get("tid")));
            case "/calendar.action": return calendar(p.get("tId"));
            case "/international-teams.action": return countries();
            case "/news/news-item.action": return newsList(p.get("lastNewsItemId"));
            case "/news/detail-news.action": return newsDetail(p.get("newsItemId"));
            case "/download/download-catagory.action": return downloadCategories();
            case "/download/download-selected-cat-list.action": return downloadItems(p);
            case "/download/update-teams-flags.action": return teamFlags();
            case "/rank-type.action": return rankTypes(p.get("prid"));
            case "/icc-ranking.action": return rankings(p.get("prid"), p.get("rt"));
            case "/user/user-reg.action": return register(p);
            case "/user/user-pro-update.action": return updateProfile(p);
            case "/user/load-user-profile.action": return loadProfile(p);
            case "/user/load-user-extended-profile.action": return extendedProfile(p);
            case "/user/user-signin.action": return signIn(p);
            case "/user/user-forgot-password.action": return forgotPassword(p);
            case "/user/view-user-comments.action": return commentList(p, 0, null);
            case "/user/user-suggestion.action": return suggestion(p);
            case "/user/comments-notification.action": return gz(new Wire().i(1).s(String.valueOf(notifications(p).size())));
            case "/user/user-comments-notification.action": return notificationList(p);
            case "/user/view-user-messages.action": return messages();
            case "/fb/share-match-alert-image.action":
                return gz(new Wire().i(0).err(5, "Facebook", "Match alert has been shared on your wall."));
            case "/pool/pool.action": return popup("poll", 8, p.get("pid"));
            case "/quiz/quiz.action": return popup("quiz", 11, p.get("qid"));
            case "/message/message.action": return messagePopup();
            case "/pool/pool-reply.action": return vote(p);
            case "/quiz/quiz-reply.action": return quizAnswer(p);
            case "/quiz/general-info-quiz.action": return profileQuestion();
            case "/quiz/general-info-quiz-reply.action": return profileAnswer(p);
            case "/leader-board.action": return leaderBoard(p);
            case "/my-points.action": return myPoints(p);
            case "/seasons-list.action": return seasons();
            case "/adds/events-ad-request.action": return eventAds(p);
            default: return null;
        }
    }

    private static Reply gz(Wire w) {
        return new Reply(w.bytes(), false);
    }

    private static int num(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------- matches

    private String[] match(String id) {
        return id == null ? null : data.one("match", 1, id);
    }

    private List<String[]> matches(String state) {
        return data.where("match", 5, state);
    }

    private String series(String id) {
        String[] s = data.one("series", 1, id);
        return s == null ? "" : s[2];
    }

    private List<String[]> innings(String matchId) {
        return data.where("innings", 1, matchId);
    }

    private List<String[]> rows(String kind, String matchId, String innings) {
        List<String[]> found = new ArrayList<>();
        for (String[] r : data.where(kind, 1, matchId)) {
            if (r[2].equals(innings)) {
                found.add(r);
            }
        }
        return found;
    }

    private String playerName(String id) {
        String[] p = data.one("player", 1, id);
        return p == null ? id : p[3];
    }

    private static String score(String[] inn) {
        return inn[4] + "/" + inn[5];
    }

    /** e.g. "Ind 215/4 (42.3 ov)", or the status text of a match without innings. */
    private String scoreLine(String[] m) {
        List<String[]> inns = innings(m[1]);
        if (inns.isEmpty()) {
            return m[10];
        }
        String[] last = inns.get(inns.size() - 1);
        return last[3] + " " + score(last) + " (" + last[6] + " ov)";
    }

    private static double overs(String text) {
        String[] parts = text.split("\\.");
        return Integer.parseInt(parts[0]) + (parts.length > 1 ? Integer.parseInt(parts[1]) / 6.0 : 0);
    }

    private static String rate(int runs, double overs) {
        return overs <= 0 ? "0.00" : String.format(Locale.ROOT, "%.2f", runs / overs);
    }

    private Reply liveMatches() {
        List<String[]> live = matches("live");
        Wire w = new Wire();
        if (live.isEmpty()) {
            return gz(recentRows(w.i(-1)));
        }
        w.i(live.size());
        for (String[] m : live) {
            w.i(num(m[1], 0)).i(num(m[6], 0)).s(series(m[2])).s(m[11]).s(scoreLine(m))
                    .s(data.teamName(m[3])).s(data.teamName(m[4])).s(m[10]);
        }
        return gz(w);
    }

    private Wire recentRows(Wire w) {
        List<String[]> recent = matches("recent");
        w.i(recent.size());
        for (String[] m : recent) {
            w.i(num(m[1], 0)).i(num(m[6], 0)).s(series(m[2])).s(m[11]).s(m[10]).s(scoreLine(m))
                    .s(data.teamName(m[3])).s(data.teamName(m[4])).s(m[8] + ", " + m[7]);
        }
        return w;
    }

    private Reply matchInfo(String matchId) {
        String[] m = match(matchId);
        if (m == null) {
            return gz(new Wire().i(0));
        }
        List<String[]> info = data.where("matchinfo", 1, m[1]);
        Wire w = new Wire().i(2).s(m[8]).i(info.size() + 1).s("Match=" + m[11] + ", " + series(m[2]));
        for (String[] i : info) {
            w.s(i[2] + "=" + i[3]);
        }
        return gz(w);
    }

    private Reply liveUpdate(Map<String, String> p) {
        String[] m = match(p.get("mi"));
        if ("1".equals(p.get("minfo"))) {
            return matchInfo(p.get("mi"));
        }
        if (m == null) {
            return gz(new Wire().i(0).err(5, "Info", "This match is not available."));
        }
        if (!m[5].equals("live")) {
            List<String[]> info = data.where("matchinfo", 1, m[1]);
            Wire w = new Wire().i(2).s(m[8]).i(info.size() + 1).s("Status=" + m[10]);
            for (String[] i : info) {
                w.s(i[2] + "=" + i[3]);
            }
            return gz(w);
        }
        List<String[]> inns = innings(m[1]);
        String[] now = inns.get(inns.size() - 1);
        String[] before = inns.size() > 1 ? inns.get(inns.size() - 2) : null;
        String bowling = now[3].equals(m[3]) ? m[4] : m[3];
        int runs = num(now[4], 0);
        double ov = overs(now[6]);
        String required = "";
        if (before != null && m[6].equals("0")) {
            int need = num(before[4], 0) + 1 - runs;
            double left = 50 - ov;
            required = rate(need, left);
        }
        Wire w = new Wire().i(1)
                .s(m[1]).s(data.teamName(m[3]) + " v " + data.teamName(m[4]))
                .s(data.teamName(m[3])).s(data.teamName(m[4]))
                .s(now[3]).s(bowling).s(score(now)).s(before == null ? "" : score(before))
                .s(now[6]).s(rate(runs, ov)).s(required);
        List<String[]> balls = data.where("ball", 1, m[1]);
        w.i(balls.size());
        for (int i = balls.size() - 1; i >= 0; i--) {
            w.s(balls.get(i)[3]);
        }
        List<String[]> bats = new ArrayList<>();
        for (String[] b : rows("bat", m[1], now[2])) {
            if (!b[4].isEmpty()) {
                bats.add(b);
            }
        }
        w.i(bats.size());
        for (String[] b : bats) {
            w.s(playerName(b[3])).s(b[4]).i(0).i(0).i(num(b[5], 0)).i(num(b[6], 0)).i(num(b[7], 0)).i(num(b[8], 0))
                    .s(rate(100 * num(b[5], 0), num(b[6], 1)));
        }
        List<String[]> bowls = rows("bowl", m[1], now[2]);
        w.i(bowls.size());
        for (String[] b : bowls) {
            w.s(playerName(b[3])).i(0).s(b[4]).s(b[5]).s(b[6]).s(b[7]).s("").s("")
                    .s(rate(num(b[6], 0), overs(b[4])));
        }
        String[] alert = alertOf(m[1]);
        int serial = alert == null ? 0 : num(alert[2], 0);
        if (alert != null && num(p.get("alc"), -1) < serial) {
            w.i(1).i(num(alert[3], 5)).s(alert[4]).s(alert[5]);
        } else {
            w.i(0);
        }
        w.s(String.valueOf(threadCount("2", m[1])));
        Reply reply = gz(w);
        String[] ticker = data.one("ticker", 1, m[1]);
        if (ticker != null) {
            reply.header("tckr", ticker[2]);
        }
        return reply;
    }

    private Reply scorecard(String matchId) {
        String[] m = match(matchId);
        List<String[]> inns = m == null ? Collections.<String[]>emptyList() : innings(m[1]);
        if (inns.isEmpty()) {
            return gz(new Wire().i(0).err(5, "Info", "The scorecard of this match is not available yet."));
        }
        Wire w = new Wire().i(inns.size());
        for (String[] inn : inns) {
            w.s(inn[3]);
            List<String[]> bats = rows("bat", m[1], inn[2]);
            w.i(bats.size());
            for (String[] b : bats) {
                w.s(playerName(b[3])).s(b[4]).i(0).i(0).i(num(b[5], 0)).i(num(b[6], 0)).i(num(b[7], 0)).i(num(b[8], 0))
                        .s(rate(100 * num(b[5], 0), num(b[6], 1)));
            }
            w.s(inn[7]).s(inn[8]).s(inn[9]).s(inn[10]).s("");
            w.s(inn[4]).s(inn[5]).s(inn[6]).s("");
            List<String[]> bowls = rows("bowl", m[1], inn[2]);
            w.i(bowls.size());
            for (String[] b : bowls) {
                w.s(playerName(b[3])).i(0).s(b[4]).s(b[5]).s(b[7]).s(b[6]).s(b[8]).s(b[9])
                        .s(rate(num(b[6], 0), overs(b[4])));
            }
            w.s(inn[11]);
        }
        return gz(w);
    }

    private Reply commentary(String matchId) {
        String[] m = match(matchId);
        List<String[]> balls = m == null ? Collections.<String[]>emptyList() : data.where("ball", 1, m[1]);
        Wire w = new Wire();
        if (balls.isEmpty()) {
            if (m == null) {
                return gz(w.i(0).err(5, "Info", "Commentary is not available for this match."));
            }
            List<String[]> info = data.where("matchinfo", 1, m[1]);
            w.i(info.size() + 2).s(data.teamName(m[3]) + " v " + data.teamName(m[4]) + ", " + m[11]).s(m[8]);
            for (String[] i : info) {
                w.s(i[2] + ": " + i[3]);
            }
            return gz(w.i(0));
        }
        w.i(balls.size());
        for (String[] b : balls) {
            w.s(b[2] + " " + b[4]);
        }
        return gz(w.i(0));
    }

    private Reply squad(String team) {
        String code = team;
        for (String[] t : data.all("team")) {
            if (t[2].equals(team) || t[1].equals(team)) {
                code = t[1];
            }
        }
        List<String[]> players = data.where("player", 2, code == null ? "" : code);
        if (players.isEmpty()) {
            return gz(new Wire().i(0).err(5, "Info", "The squad of this team is not available."));
        }
        Wire w = new Wire().i(players.size());
        for (String[] pl : players) {
            w.s(pl[1]).s(pl[3]);
        }
        return gz(w);
    }

    private Reply profile(String playerId) {
        String[] pl = playerId == null ? null : data.one("player", 1, playerId);
        if (pl == null) {
            return gz(new Wire().i(0).err(5, "Info", "Profile of this player is not available."));
        }
        return gz(new Wire().i(1).s(pl[4]).s(pl[3]).s("").s(pl[7]).s(pl[8]).s(pl[9]).s(pl[10]).s(pl[11]).s("")
                .s(pl[12]).s(pl[13]).s("").s(pl[14]).s(pl[15]).s(pl[16]).s(pl[17]).s("").s("").s(pl[5]).s(pl[6]));
    }

    private static int[] size(String res, int width, int height) {
        String[] parts = res == null ? new String[0] : res.split("_");
        if (parts.length == 2) {
            width = Math.max(60, Math.min(240, num(parts[0], width)));
            height = Math.max(60, Math.min(320, num(parts[1], height)));
        }
        return new int[] {width, height};
    }

    /** Runs of each over of an innings: its total spread over its overs, a little uneven. */
    private static int[] runsPerOver(String[] inn) {
        int overs = Math.max(1, (int) Math.ceil(overs(inn[6])));
        int total = num(inn[4], 0);
        int[] runs = new int[overs];
        int left = total;
        for (int i = 0; i < overs; i++) {
            int share = (total / overs) + ((i * 7 + inn[1].length()) % 5) - 2;
            runs[i] = Math.max(0, Math.min(left, i == overs - 1 ? left : share));
            left -= runs[i];
        }
        return runs;
    }

    private Reply oversGraph(Map<String, String> p) {
        String[] m = match(p.get("mi"));
        List<String[]> inns = m == null ? Collections.<String[]>emptyList() : innings(m[1]);
        int gc = num(p.get("gc"), 1);
        int[] wh = size(p.get("res"), 240, 260);
        wh[1] = Math.min(wh[1], 240);
        if (gc == 5 && !inns.isEmpty()) {
            String[] inn = inns.get(inns.size() - 1);
            return gz(new Wire().i(1).img(Pictures.oversGraph(inn[3] + " run rate", runsPerOver(inn), true, wh[0], wh[1])));
        }
        if (gc < 1 || gc > inns.size()) {
            return gz(new Wire().i(0).err(5, "Info", "This innings has not been played yet."));
        }
        String[] inn = inns.get(gc - 1);
        return gz(new Wire().i(1).img(Pictures.oversGraph(inn[3] + " runs per over", runsPerOver(inn), false, wh[0], wh[1])));
    }

    private Reply wagonWheel(Map<String, String> p) {
        String[] m = match(p.get("mi"));
        int[] wh = size(p.get("res"), 240, 240);
        wh[1] = Math.min(wh[1], 240);
        if (m != null) {
            for (String[] b : data.where("bat", 1, m[1])) {
                if (b[3].equals(p.get("pid")) && !b[4].isEmpty()) {
                    return gz(new Wire().i(1).img(Pictures.wagonWheel(playerName(b[3]) + " " + b[5] + " (" + b[6] + ")",
                            num(b[5], 0), num(b[7], 0), num(b[8], 0), wh[0], wh[1])));
                }
            }
        }
        return gz(new Wire().i(0).err(5, "Info", "This player has not batted in this match."));
    }

    private Reply highlights(Map<String, String> p) {
        String[] m = match(p.get("mi"));
        int inningsNo = num(p.get("pn"), 1);
        List<String[]> items = m == null ? Collections.<String[]>emptyList() : rows("highlight", m[1], String.valueOf(inningsNo));
        if (items.isEmpty()) {
            return gz(new Wire().i(0).err(5, "Info", "Match Highlights are not available."));
        }
        List<String[]> inns = innings(m[1]);
        String team = inningsNo <= inns.size() ? data.teamName(inns.get(inningsNo - 1)[3]) : "";
        Wire w = new Wire().i(items.size()).i(0).i(inns.size()).s(team + " innings " + inningsNo);
        for (String[] h : items) {
            w.s(h[3]).s(h[4]);
        }
        return gz(w);
    }

    private Reply pulse(String matchId) {
        String[] pulse = matchId == null ? null : data.one("pulse", 1, matchId);
        if (pulse == null) {
            return gz(new Wire().i(0).err(5, "Info", "Match Pulse is not available for this match."));
        }
        String[] answers = pulse[3].split(";");
        Wire w = new Wire().i(1).s(pulse[2]).i(answers.length);
        for (String a : answers) {
            String[] kv = a.split("=");
            w.s(kv[0]).s(kv[1]);
        }
        return gz(w);
    }

    private Reply matchStatus(String matchId) {
        String[] m = match(matchId);
        if (m == null) {
            return gz(new Wire().i(0).err(5, "Info", "Match status is not available."));
        }
        StringBuilder text = new StringBuilder();
        for (String[] inn : innings(m[1])) {
            text.append(inn[3]).append(' ').append(score(inn)).append(" (").append(inn[6]).append(" ov) ");
        }
        return gz(new Wire().i(1).s(text.append(m[10]).toString().trim()));
    }

    // ---------------------------------------------------------------- start-up, menus, series

    private Reply startup(Map<String, String> p) {
        Wire w = new Wire().s("Y").s(String.valueOf(notifications(p).size())).i(0).i(0).i(0);
        if (!"0".equals(p.get("cs"))) {
            List<String[]> upcoming = matches("upcoming");
            w.i(upcoming.size());
            for (String[] m : upcoming) {
                w.i(num(m[1], 0)).s(String.valueOf(num(m[9], 0) * 3600000L)).s(data.teamName(m[3])).s(data.teamName(m[4]))
                        .s(m[11]).s(series(m[2])).s(m[8]).s(m[7]);
            }
        }
        Reply reply = gz(w.s(""));
        if (p.getOrDefault("uc", "").isEmpty()) {
            reply.header("uc", "D" + (nextId++));
        }
        return reply;
    }

    private Reply subMenus(Map<String, String> p) {
        String id = p.getOrDefault("smid", "-1");
        int template = num(p.get("stype"), 1);
        Wire w = new Wire();
        switch (template) {
            case 2: {
                List<String[]> lines = data.where("text", 1, id);
                w.i(1).i(lines.size());
                for (String[] t : lines) {
                    String[] kv = t[2].split("=", 2);
                    w.s(kv[0]).s(kv.length > 1 ? kv[1] : "");
                }
                return gz(w);
            }
            case 3: {
                List<String[]> icons = data.where("icon", 1, id);
                w.i(1).i(icons.size());
                for (String[] ic : icons) {
                    w.i(num(ic[6], 0)).s(ic[3]).s(ic[4]).i(1).img(Pictures.tile(ic[3].substring(0, 1), 32, 32, Pictures.colour(ic[3])))
                            .i(num(ic[5], 1)).i(num(ic[5], 1));
                }
                return gz(w);
            }
            case 4: {
                String[] t = data.one("text", 1, id);
                String[] kv = t == null ? new String[] {"", ""} : t[2].split("=", 2);
                return gz(w.i(1).s(kv[0]).s(kv[1]).i(1).img(Pictures.tile(kv[0], 170, 150, Pictures.colour(kv[0]))));
            }
            case 5: {
                List<String[]> lines = data.where("text", 1, id);
                w.i(1).i(lines.size());
                for (String[] t : lines) {
                    w.s(t[2]).i(1).img(Pictures.tile("*", 24, 24, Pictures.colour(t[2])));
                }
                return gz(w);
            }
            case 6: {
                List<String[]> lines = data.where("text", 1, id);
                w.i(1).i(1).i(0).img(Pictures.tile("Facts", 120, 40, 0x3B5998)).i(lines.size());
                for (String[] t : lines) {
                    w.s(t[2]);
                }
                return gz(w);
            }
            case 7: {
                Map<String, List<String[]>> groups = new LinkedHashMap<>();
                for (String[] t : data.where("table", 1, id)) {
                    groups.computeIfAbsent(t[2], k -> new ArrayList<>()).add(t);
                }
                w.i(1).i(0).i(groups.size());
                for (Map.Entry<String, List<String[]>> g : groups.entrySet()) {
                    w.s(g.getKey()).i(g.getValue().size());
                    for (String[] t : g.getValue()) {
                        w.i(1).img(Pictures.tile(t[3], 28, 17, Pictures.colour(t[3])))
                                .s(data.teamName(t[3])).s(t[4]).s(t[5]).s(t[6]).s(t[7]).s(t[8]).s(t[9]);
                    }
                }
                return gz(w);
            }
            case 10:
                return gz(tournament(w, id));
            case 19: {
                List<String[]> actions = data.where("action", 1, id);
                w.i(1).i(actions.size()).i(1);
                int row = 0;
                for (String[] a : actions) {
                    int kind = num(a[3], 3);
                    w.i(row++).s(a[2]).i(kind);
                    if (kind == 2) {
                        w.s(a[5]);
                    }
                    w.i(0).i(1).img(Pictures.tile(a[2].substring(0, 1), 45, 45, Pictures.colour(a[2]))).s(a[4]);
                }
                return gz(w);
            }
            default: {
                List<String[]> items = data.where("menu", 1, id);
                if (items.isEmpty()) {
                    return gz(w.i(0).err(5, "Info", "Data is not available. Please retry later."));
                }
                w.i(1).i(items.size());
                for (String[] it : items) {
                    w.i(num(it[4], 0)).s(it[2]).i(num(it[3], 1)).i(num(it[3], 1))
                            .i(1).img(Pictures.tile(it[2].substring(0, 1), 31, 27, Pictures.colour(it[2]))).i(0);
                }
                return gz(w);
            }
        }
    }

    /** Results of a series and its points table. */
    private Wire tournament(Wire w, String seriesId) {
        List<String[]> played = new ArrayList<>();
        for (String[] m : matches("recent")) {
            if (m[2].equals(seriesId)) {
                played.add(m);
            }
        }
        w.i(played.size());
        for (String[] m : played) {
            w.s(data.teamName(m[3]) + " v " + data.teamName(m[4]) + ", " + m[11]).i(num(m[1], 0)).s(m[10]);
        }
        Map<String, List<String[]>> groups = new LinkedHashMap<>();
        for (String[] menu : data.where("menu", 4, seriesId)) {
            if (menu[3].equals("10")) {
                for (String[] table : data.where("menu", 1, menu[1])) {
                    if (table[3].equals("7")) {
                        for (String[] t : data.where("table", 1, table[4])) {
                            groups.computeIfAbsent(t[2], k -> new ArrayList<>()).add(t);
                        }
                    }
                }
            }
        }
        if (groups.isEmpty()) {
            return w.i(0);
        }
        w.i(1).i(0).i(groups.size());
        for (Map.Entry<String, List<String[]>> g : groups.entrySet()) {
            w.s(g.getKey()).i(g.getValue().size());
            for (String[] t : g.getValue()) {
                w.s(t[3]).s(t[4]).s(t[5]).s(t[6]).s(t[7]).s(t[8]).s(t[9]);
            }
        }
        return w;
    }

    private Reply seriesList() {
        List<String[]> all = data.all("series");
        Wire w = new Wire().i(all.size());
        for (String[] s : all) {
            w.i(num(s[1], 0)).s(s[2] + " (" + s[3] + ")");
            if (s[1].equals("1")) {
                w.i(1).i(1);
            } else {
                w.i(0).i(0);
            }
        }
        return gz(w);
    }

    private Reply seriesTypes(String seriesId) {
        String name = series(seriesId == null ? "" : seriesId);
        if (name.isEmpty()) {
            return gz(new Wire().i(0).i(0).err(5, "Info", "Results info is not available."));
        }
        return gz(new Wire().i(2).i(num(seriesId, 0)).s("All results").s(name).i(1).s("Points table").s(name).i(2));
    }

    private Reply calendar(String teamId) {
        String code = null;
        if (teamId != null) {
            int index = num(teamId, 0) - 1;
            List<String[]> teams = data.all("team");
            code = index >= 0 && index < teams.size() ? teams.get(index)[1] : "";
        }
        List<String[]> shown = new ArrayList<>();
        for (String[] m : matches("upcoming")) {
            if (code == null || m[3].equals(code) || m[4].equals(code)) {
                shown.add(m);
            }
        }
        if (shown.isEmpty()) {
            return gz(new Wire().i(0).err(5, "Info", "No matches are scheduled for this team."));
        }
        Wire w = new Wire().i(shown.size());
        for (String[] m : shown) {
            String[] s = data.one("series", 1, m[2]);
            w.i(num(m[1], 0)).s(String.valueOf(num(m[9], 0) * 3600000L)).s(m[11]).s(data.teamName(m[3]))
                    .s(data.teamName(m[4])).s(s == null ? "" : s[3]).s(m[8] + ", " + m[7]).s(series(m[2]));
        }
        return gz(w);
    }

    private Reply countries() {
        List<String[]> teams = data.all("team");
        Wire w = new Wire().i(teams.size());
        for (int i = 0; i < teams.size(); i++) {
            w.i(i + 1).s(teams.get(i)[2]).i(1).img(Pictures.tile(teams.get(i)[1], 31, 27, Pictures.colour(teams.get(i)[1])));
        }
        return gz(w);
    }

    // ---------------------------------------------------------------- news, downloads, rankings, flags

    private Reply newsList(String lastId) {
        int last = num(lastId == null ? "-1" : lastId, -1);
        List<String[]> fresh = new ArrayList<>();
        for (String[] n : data.all("news")) {
            if (num(n[1], 0) > last) {
                fresh.add(n);
            }
        }
        if (fresh.isEmpty()) {
            return gz(new Wire().i(0).err(5, "News", "There is no news since your last update."));
        }
        Wire w = new Wire().i(fresh.size());
        for (String[] n : fresh) {
            w.i(num(n[1], 0)).s(n[3]).s(n[2]);
        }
        for (String[] n : fresh) {
            w.i(1).img(Pictures.tile("N" + n[1], 32, 32, Pictures.colour(n[3])));
        }
        return gz(w);
    }

    private Reply newsDetail(String id) {
        String[] n = id == null ? null : data.one("news", 1, id);
        if (n == null) {
            return gz(new Wire().i(0).err(5, "News", "This news item is not available."));
        }
        return gz(new Wire().i(1).s(n[3]).s(n[2]).s(n[4]).s(n[5]).s(String.valueOf(threadCount("3", n[1])))
                .i(1).img(Pictures.tile(n[3].split(" ")[0], 160, 90, Pictures.colour(n[3]))));
    }

    private Reply downloadCategories() {
        Map<String, String[]> categories = new LinkedHashMap<>();
        for (String[] d : data.all("download")) {
            categories.putIfAbsent(d[1], d);
        }
        Wire w = new Wire().i(1).i(categories.size());
        for (String[] c : categories.values()) {
            w.i(num(c[1], 0)).s(c[2]).i(num(c[3], 1));
        }
        return gz(w);
    }

    private Reply downloadItems(Map<String, String> p) {
        List<String[]> items = data.where("download", 1, p.getOrDefault("cid", ""));
        if (items.isEmpty()) {
            return gz(new Wire().i(0).err(5, "Downloads", "This category is empty."));
        }
        int pageSize = Math.max(1, num(p.get("pSize"), items.size()));
        int page = Math.max(1, num(p.get("pn"), 1));
        int from = Math.min(items.size(), (page - 1) * pageSize);
        List<String[]> shown = items.subList(from, Math.min(items.size(), from + pageSize));
        int[] thumb = size(p.get("tRes"), 45, 45);
        Wire w = new Wire().i(1).i(shown.size()).i(items.size()).i(pageSize);
        for (String[] d : shown) {
            w.i(num(d[4], 0)).s(d[5]);
            if (d[3].equals("2")) {
                w.img(Pictures.tile(d[5].substring(0, 1), Math.min(65, thumb[0]), Math.min(63, thumb[1]), Pictures.colour(d[5])));
            }
        }
        return gz(w);
    }

    private Reply teamFlags() {
        List<String[]> teams = data.all("team");
        Wire w = new Wire().i(1).i(teams.size());
        for (String[] t : teams) {
            w.s(t[1]).img(Pictures.tile(t[1], 20, 14, Pictures.colour(t[1])));
        }
        return new Reply(w.i(1).bytes(), true);
    }

    private Reply rankTypes(String formatId) {
        Wire w = new Wire();
        if (formatId == null || formatId.isEmpty() || formatId.equals("null")) {
            Map<String, String> formats = new LinkedHashMap<>();
            for (String[] r : data.all("ranking")) {
                formats.putIfAbsent(r[1], r[2]);
            }
            w.i(formats.size());
            for (Map.Entry<String, String> f : formats.entrySet()) {
                w.i(num(f.getKey(), 0)).s(f.getValue()).i(0).i(0);
            }
            return gz(w);
        }
        String[] names = {"", "Teams", "Batsmen", "Bowlers"};
        List<String> kinds = new ArrayList<>();
        for (String[] r : data.where("ranking", 1, formatId)) {
            if (!kinds.contains(r[3])) {
                kinds.add(r[3]);
            }
        }
        if (kinds.isEmpty()) {
            return gz(w.i(0).err(5, "ICC Rankings", "Rankings are not available."));
        }
        w.i(kinds.size());
        for (String k : kinds) {
            w.i(num(formatId, 0)).s(names[num(k, 1)]).i(0).i(num(k, 1));
        }
        return gz(w);
    }

    private Reply rankings(String formatId, String kind) {
        List<String[]> rows = new ArrayList<>();
        for (String[] r : data.where("ranking", 1, formatId == null ? "" : formatId)) {
            if (r[3].equals(kind)) {
                rows.add(r);
            }
        }
        Wire w = new Wire().i(rows.size());
        for (String[] r : rows) {
            if ("1".equals(kind)) {
                w.i(0).s(r[4]).s("").i(num(r[7], 0)).i(num(r[8], 0)).i(num(r[9], 0)).i(0);
            } else {
                w.i(num(r[7], -1)).s(r[4]).s(r[5]).s(r[6]).i(0).i(num(r[8], 0)).i(0);
            }
        }
        return gz(w);
    }

    // ---------------------------------------------------------------- accounts

    private User user(Map<String, String> p) {
        return userWithCode(p.getOrDefault("uc", ""));
    }

    private User userWithCode(String code) {
        for (User u : users.values()) {
            if (u.code.equals(code)) {
                return u;
            }
        }
        return null;
    }

    private Reply register(Map<String, String> p) {
        String name = p.getOrDefault("uname", "").trim();
        if (name.isEmpty() || p.getOrDefault("pass", "").isEmpty()) {
            return gz(new Wire().i(0).err(5, "Sign up", "User name and password are required."));
        }
        if (users.containsKey(name.toLowerCase(Locale.ROOT)) || data.one("genius", 1, name) != null) {
            // a taken name whose email holds accounts: a popup offers to restore one of them
            List<User> owners = new ArrayList<>();
            for (User other : users.values()) {
                if (!p.getOrDefault("email", "").isEmpty() && p.get("email").equalsIgnoreCase(other.email)) {
                    owners.add(other);
                }
            }
            if (!owners.isEmpty()) {
                restorable = owners;
                queued.add(new String[] {"newReq", "M"});
            }
            return gz(new Wire().i(0).i(29).s("User Name").s("This user name is taken. Choose one of these:")
                    .i(3).s(name + "_1").s(name + "_2").s(name + "_" + (nextId++)));
        }
        User u = new User();
        u.code = "U" + (nextId++);
        u.name = name;
        fill(u, p);
        users.put(name.toLowerCase(Locale.ROOT), u);
        return gz(new Wire().i(1).s(u.code).err(5, "Sign up", "You have been registered successfully."));
    }

    private static void fill(User u, Map<String, String> p) {
        u.password = p.getOrDefault("pass", u.password);
        u.fullName = p.getOrDefault("name", u.fullName);
        u.phone = p.getOrDefault("phone", u.phone);
        u.email = p.getOrDefault("email", u.email);
        u.gender = p.getOrDefault("sex", u.gender);
        u.age = p.getOrDefault("age", u.age);
        u.state = p.getOrDefault("state", u.state);
        u.marketing = p.getOrDefault("ma", u.marketing);
    }

    private Reply updateProfile(Map<String, String> p) {
        User u = users.get(p.getOrDefault("uname", "").toLowerCase(Locale.ROOT));
        if (u == null) {
            u = user(p);
        }
        if (u == null) {
            return gz(new Wire().i(0).err(5, "My Profile", "You are not registered yet."));
        }
        fill(u, p);
        return gz(new Wire().i(1).err(5, "My Profile", "Your profile has been updated."));
    }

    private Reply loadProfile(Map<String, String> p) {
        User u = userWithCode("U" + p.get("uid"));
        if (u == null) {
            return gz(new Wire().i(0).err(5, "My Profile", "No profile was found to restore."));
        }
        return gz(new Wire().i(1).s(u.code).err(5, "My Profile", "Your profile has been restored."));
    }

    private Reply extendedProfile(Map<String, String> p) {
        String owner = p.getOrDefault("uc", "");
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (data.one("field", 2, e.getKey()) != null) {
                profileFields.put(owner + ":" + e.getKey(), e.getValue());
            }
        }
        int maxPage = 0;
        for (String[] f : data.all("field")) {
            maxPage = Math.max(maxPage, num(f[1], 1));
        }
        int page = num(p.get("pn"), 1);
        List<String[]> fields = data.where("field", 1, String.valueOf(page));
        Wire w = new Wire().i(1).i(page).i(maxPage).i(fields.size());
        for (String[] f : fields) {
            w.s(f[2]).s(f[3]).s(profileFields.getOrDefault(owner + ":" + f[2], "")).s(f[4]).s(f[5]);
        }
        return gz(w.i(0));
    }

    private Reply signIn(Map<String, String> p) {
        User u = users.get(p.getOrDefault("uname", "").toLowerCase(Locale.ROOT));
        if (u == null || !u.password.equals(p.get("pass"))) {
            return gz(new Wire().i(0).err(5, "Sign In", "The user name or the password is wrong."));
        }
        Wire w = new Wire().i(1);
        boolean facebook = "Y".equalsIgnoreCase(p.get("fb"));
        if (facebook) {
            w.i(1).s(u.name);
        } else {
            w.i(0);
        }
        w.i(1).s(u.code).s(u.name).s(u.password).s(nz(u.fullName)).s(nz(u.phone)).s(nz(u.email)).s(nz(u.gender))
                .i(num(nz(u.age), 0)).s(nz(u.state)).s(nz(u.marketing));
        Reply reply = gz(w).header("uid", u.code);
        if (facebook) {
            reply.header("access_token", "T" + u.code);
        }
        return reply;
    }

    private static String nz(String value) {
        return value == null ? "" : value;
    }

    private Reply forgotPassword(Map<String, String> p) {
        String value = p.getOrDefault("svalue", "");
        for (User u : users.values()) {
            if (u.name.equalsIgnoreCase(value) || value.equalsIgnoreCase(u.email)) {
                return gz(new Wire().i(1).err(5, "Password", "Your account details have been sent to your e-mail."));
            }
        }
        return gz(new Wire().i(0).err(5, "Password", "No account was found for " + value + "."));
    }

    // ---------------------------------------------------------------- comments and notifications

    private int threadCount(String section, String forum) {
        int count = 0;
        for (Comment c : comments.values()) {
            if (c.section.equals(section) && c.forum.equals(forum)) {
                count++;
            }
        }
        return count;
    }

    private String author(Map<String, String> p) {
        User u = user(p);
        return u == null ? "guest" : u.name;
    }

    /**
     * A list of comments, or of the replies to one (pCommId other than -1); a post adds a header
     * record with its message first.
     */
    private Reply commentList(Map<String, String> p, int postedCode, String posted) {
        String parent = p.getOrDefault("pCommId", "-1");
        Wire w = new Wire();
        if (posted != null) {
            w.i(-1).err(postedCode, "Comments", posted);
        }
        if (!parent.equals("-1")) {
            Comment topic = comments.get(parent);
            List<Comment> replies = topic == null ? Collections.<Comment>emptyList() : topic.replies;
            w.i(replies.size());
            if (replies.isEmpty()) {
                return gz(posted == null ? w.err(5, "Comments", "No replies have been posted yet.") : w);
            }
            w.s("").i(replies.size()).i(0);
            for (Comment r : replies) {
                w.i(r.id).s(r.date).s(r.text).s(r.author).s("").s("");
            }
            return gz(w);
        }
        String section = p.getOrDefault("stype", "2");
        String forum = p.getOrDefault("cid", "-1");
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.section.equals(section) && c.forum.equals(forum)) {
                list.add(c);
            }
        }
        Collections.reverse(list);
        int pageSize = Math.max(1, num(p.get("psize"), 5));
        int page = Math.max(1, num(p.get("pn"), 1));
        int pages = Math.max(1, (list.size() + pageSize - 1) / pageSize);
        int from = Math.min(list.size(), (page - 1) * pageSize);
        List<Comment> shown = list.subList(from, Math.min(list.size(), from + pageSize));
        w.i(shown.size());
        if (shown.isEmpty()) {
            return gz(posted == null ? w.err(0, "", "") : w);
        }
        w.s(String.valueOf(notifications(p).size())).i(list.size()).i(pages);
        for (Comment c : shown) {
            String latest = c.replies.isEmpty() ? "" : c.replies.get(c.replies.size() - 1).date;
            w.i(c.id).s(c.date).s(c.text).s(c.author).s(String.valueOf(c.replies.size())).s(latest);
        }
        return gz(w);
    }

    private Reply suggestion(Map<String, String> p) {
        String text = p.getOrDefault("suggdesc", "").trim();
        String subject = p.getOrDefault("suggsub", "null");
        if (subject.equals("null")) {
            p = new HashMap<>(p);
            p.put("stype", p.getOrDefault("st", "2"));
            if (text.isEmpty()) {
                return commentList(p, 5, "Please write your comment and then post it.");
            }
            String parent = p.getOrDefault("pCommId", "-1");
            Comment c = comment(p.getOrDefault("st", "2"), p.getOrDefault("cid", "-1"), nextId++, author(p), "today", text);
            Comment topic = comments.get(parent);
            if (topic != null) {
                topic.replies.add(c);
                return commentList(p, 5, "Your reply has been posted.");
            }
            comments.put(String.valueOf(c.id), c);
            return commentList(p, 5, "Your comment has been posted.");
        }
        if (subject.trim().isEmpty() || text.isEmpty()) {
            return gz(new Wire().i(0).err(5, "Feedback", "Subject and details are both required."));
        }
        return gz(new Wire().i(1).err(5, "Feedback", "Thank you for your feedback."));
    }

    /** Notifications of the signed-in user: the data's, then replies to the user's own comments. */
    private List<String[]> notifications(Map<String, String> p) {
        List<String[]> list = new ArrayList<>();
        User u = user(p);
        if (u == null) {
            return list;
        }
        for (String[] n : data.all("notification")) {
            list.add(new String[] {n[1], n[2], n[3]});
        }
        for (Comment c : comments.values()) {
            if (c.author.equals(u.name)) {
                for (Comment r : c.replies) {
                    if (!r.author.equals(u.name)) {
                        list.add(new String[] {String.valueOf(c.id), r.date, r.author + " replied to your comment"});
                    }
                }
            }
        }
        return list;
    }

    private Reply notificationList(Map<String, String> p) {
        List<String[]> list = notifications(p);
        if (list.isEmpty()) {
            return gz(new Wire().i(0).err(5, "Notifications", "You have no notifications."));
        }
        int pageSize = Math.max(1, Math.min(2, num(p.get("psize"), 2)));
        int page = Math.max(1, num(p.get("pn"), 1));
        int pages = (list.size() + pageSize - 1) / pageSize;
        int from = Math.min(list.size(), (page - 1) * pageSize);
        List<String[]> shown = list.subList(from, Math.min(list.size(), from + pageSize));
        Wire w = new Wire().i(shown.size()).i(list.size()).i(pages);
        for (String[] n : shown) {
            Comment c = comments.get(n[0]);
            w.i(num(c.forum, -1)).i(num(c.section, 2)).i(c.id).s(c.author).s(c.text).s(n[2]).s(n[1]);
        }
        return gz(w);
    }

    private Reply messages() {
        List<String[]> list = data.all("notemessage");
        Wire w = new Wire().i(list.size()).i(list.size()).i(1);
        for (String[] m : list) {
            w.s(m[1]).s(m[2]).s(m[3]).s(m[4]);
        }
        return gz(w);
    }

    // ---------------------------------------------------------------- popups and Cricket Genius

    private Reply popup(String kind, int type, String id) {
        String[] item = data.one(kind, 1, id == null ? "" : id);
        if (item == null) {
            item = data.all(kind).isEmpty() ? null : data.all(kind).get(0);
        }
        if (item == null) {
            return gz(new Wire().i(0).err(5, "Info", "There is nothing to answer right now."));
        }
        String[] options = item[3].split(";");
        Wire w = new Wire().i(1).i(type).i(num(item[1], 0)).s(kind.equals("poll") ? "Poll" : "Quiz").s(item[2]).i(options.length);
        for (int i = 0; i < options.length; i++) {
            w.i(i + 1).s(options[i]);
        }
        return gz(w);
    }

    private Reply messagePopup() {
        if (restorable != null) {
            Wire w = new Wire().i(1).i(27).i(0).s("Restore").s("Your email has these accounts. Restore one?").i(restorable.size());
            for (User u : restorable) {
                w.i(num(u.code.substring(1), 0)).s(u.name);
            }
            restorable = null;
            return gz(w);
        }
        String[] m = data.all("message").isEmpty() ? null : data.all("message").get(0);
        if (m == null) {
            return gz(new Wire().i(0).err(5, "Info", "No message."));
        }
        return gz(new Wire().i(1).i(13).i(num(m[1], 0)).s(m[2]).s(m[3]).i(0));
    }

    private Reply vote(Map<String, String> p) {
        String pollId = p.getOrDefault("pid", "");
        String[] poll = data.one("poll", 1, pollId);
        answers.add(new String[] {p.getOrDefault("email", ""), poll == null ? "Poll" : poll[2], "Poll", "Counted"});
        return gz(new Wire().i(0).err(14, "Thank you", "Your vote has been recorded."));
    }

    private Reply quizAnswer(Map<String, String> p) {
        String[] quiz = data.one("quiz", 1, p.getOrDefault("qid", ""));
        if (quiz == null && !data.all("quiz").isEmpty()) {
            quiz = data.all("quiz").get(0);
        }
        int option = num(p.get("ua"), 0);
        String[] options = quiz == null ? new String[0] : quiz[3].split(";");
        boolean right = option > 0 && option <= options.length && options[option - 1].equals(quiz[4]);
        answers.add(new String[] {p.getOrDefault("email", ""), quiz == null ? "Quiz" : quiz[2], "Quiz", right ? "Correct" : "Wrong"});
        return gz(new Wire().i(0).err(14, "Quiz", right ? "Right answer! 10 points." : "Sorry, that is not right."));
    }

    private Reply profileQuestion() {
        String[] q = data.all("question").isEmpty() ? null : data.all("question").get(0);
        if (q == null) {
            return gz(new Wire().i(0).err(5, "Info", "No question."));
        }
        return gz(new Wire().i(1).i(26).i(num(q[1], 0)).s(q[2]).s(q[3]).s(q[4]).s(q[5]).s(q[6]));
    }

    private Reply profileAnswer(Map<String, String> p) {
        for (String[] q : data.all("question")) {
            if (p.containsKey(q[6])) {
                profileFields.put(p.getOrDefault("uc", "") + ":" + q[6], p.get(q[6]));
            }
        }
        return gz(new Wire().i(0).err(14, "Thank you", "Your answer has been saved."));
    }

    private Reply leaderBoard(Map<String, String> p) {
        String country = p.getOrDefault("cName", "null");
        List<String[]> board = new ArrayList<>();
        for (String[] g : data.all("genius")) {
            if (country.equals("null") || data.teamName(g[2]).equalsIgnoreCase(country) || g[2].equalsIgnoreCase(country)) {
                board.add(g);
            }
        }
        int pageSize = Math.max(1, num(p.get("ps"), 4));
        int page = Math.max(1, num(p.get("pn"), 1));
        int pages = Math.max(1, (board.size() + pageSize - 1) / pageSize);
        int from = Math.min(board.size(), (page - 1) * pageSize);
        List<String[]> shown = board.subList(from, Math.min(board.size(), from + pageSize));
        Wire w = new Wire().i(1).i(pages).i(shown.size());
        for (String[] g : shown) {
            w.s(g[1]).i(num(g[3], 0)).i(1).img(Pictures.tile(g[2], 20, 14, Pictures.colour(g[2])));
        }
        return gz(w);
    }

    private Reply myPoints(Map<String, String> p) {
        User u = user(p);
        String email = u == null ? "" : nz(u.email);
        List<String[]> mine = new ArrayList<>();
        int points = 0;
        for (String[] a : answers) {
            if (a[0].equals(email) || email.isEmpty()) {
                mine.add(a);
                points += a[3].equals("Correct") ? 10 : 0;
            }
        }
        if (mine.isEmpty()) {
            return gz(new Wire().i(0).err(5, "My Points", "You have not answered a poll or a quiz yet."));
        }
        Wire w = new Wire().i(1).i(1).i(mine.size());
        for (String[] a : mine) {
            w.s(a[3].equals("Correct") ? "10" : "0").s(a[1]).s(a[2]).s(a[3]);
        }
        int rank = 1;
        for (String[] g : data.all("genius")) {
            if (num(g[3], 0) > points) {
                rank++;
            }
        }
        return gz(w.i(points).s(String.valueOf(rank)));
    }

    private Reply seasons() {
        List<String[]> all = data.all("season");
        Wire w = new Wire().i(1).i(all.size());
        for (String[] s : all) {
            w.i(num(s[1], 0)).s(s[2]);
        }
        return gz(w);
    }

    // ---------------------------------------------------------------- ad servers (plain stand-ins)

    /** Display and exit ads (ads.example betaAdsReqAction): one ad with one frame. Read raw. */
    synchronized Reply displayAds(Map<String, String> p) {
        boolean exit = "34".equals(p.get("sp_id"));
        // the loading screen's ad alternates: a link ad, then an ad of kind 2 that sends its text by SMS
        if (!exit && displayAdsServed++ % 2 == 1) {
            String title = "Scores by SMS";
            Wire w = new Wire().i(1).i(1).utf("903").utf(title).utf("Text CRICKET to 5550100 for score alerts")
                    .utf("sms://5550100").i(1).i(2).utf("CRICKET").i(1)
                    .img(Pictures.tile(title, 200, 80, 0x00897B)).i(0).i(5);
            return new Reply(w.bytes(), true);
        }
        String title = exit ? "Thanks for watching" : "Cricket on your phone";
        Wire w = new Wire().i(1).i(1).utf(exit ? "902" : "901").utf(title).utf("Scores, news and more at example.com")
                .utf("http://www.example.com/ad/" + (exit ? "exit" : "display")).i(1).i(1).i(1)
                .img(Pictures.tile(title, 200, 80, exit ? 0x7B1FA2 : 0x1E88E5)).i(0).i(5);
        return new Reply(w.bytes(), true);
    }

    /** Pictures for the scoring alerts (events-ad-request): one per alert slot. Read raw. */
    private Reply eventAds(Map<String, String> p) {
        String[] titles = {"", "", "", "Wicket", "Four", "Six"};
        Wire w = new Wire().i(1).i(3);
        for (int slot = 3; slot <= 5; slot++) {
            w.utf(String.valueOf(910 + slot)).i(slot).utf(titles[slot]).utf("http://www.example.com/ad/" + slot)
                    .img(Pictures.tile(titles[slot], 182, 136, Pictures.colour(titles[slot]))).i(5);
        }
        return new Reply(w.bytes(), true);
    }

    /** The live scorecard's banner (liveAdAction). */
    Reply bannerAd(Map<String, String> p) {
        int[] wh = size(p.get("res"), 240, 45);
        return gz(new Wire().i(1).utf("921").utf("").utf("http://www.example.com/ad/banner").i(0).i(1)
                .img(Pictures.tile("Your ad here", wh[0] - 20, 40, 0xF57C00)));
    }

    /** The bottom promotion (pAdsAction). */
    Reply promoAd(Map<String, String> p) {
        int[] wh = size(p.get("res"), 240, 70);
        return gz(new Wire().i(1).utf("931").utf("Get the new season pass").utf("http://www.example.com/ad/promo").i(0).i(1)
                .img(Pictures.tile("Season pass", wh[0] - 40, 40, 0x388E3C)));
    }
}
