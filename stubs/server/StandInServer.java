/*
 * Stand-in for the betting server the app talks to (string host_api, http://127.0.0.1:8095/api/).
 * It is not the real server: a small tool for tests and local runs that answers every request of
 * ../shared/server-api.md. Records come from stubs/data.json; what the app posts is kept in memory
 * and served back; reports and cash summaries are computed from the bets it holds.
 * Plain JDK only (com.sun.net.httpserver and a small JSON reader/writer at the end of this file).
 *
 * Start from the project root:  java stubs/server/StandInServer.java [port] [data file]
 * (port: first argument, else -Dstub.port, else 8095; 0 = any free port. Data: second argument,
 * else -Dstub.data, else stubs/data.json.)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class StandInServer {

    static final ZoneId ZONE = ZoneId.systemDefault();
    private Clock clock = Clock.system(ZONE);
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    /** Keys that are relationships: embedded only when the request's include= names them. */
    static final Set<String> RELATIONSHIPS = Set.of("reseller", "cash_boxes", "reseller_config", "seller",
            "terminal_config", "terminals", "lottery_schedule", "lottery", "lottery_group", "lottery_schedule_overrides",
            "lottery_schedule_override", "modality", "modality_group", "combined_modality", "composed_modality",
            "modalities", "modality_override", "bet_games", "bet_game", "prize_releases", "prizes",
            "bet_lottery_schedule_override", "bet", "collector", "entity");

    /*
     * The app does not URL-encode its queries and sends raw spaces ("model=Android 15", "ids 3, 7").
     * The JDK server cuts the request target at the first space, so the whole request line is
     * taken from the server's own debug log record, which is written on the thread that then
     * runs the handler.
     */
    private static final ThreadLocal<String> REQUEST_LINE = new ThreadLocal<>();
    private static final Logger HTTP_LOG = Logger.getLogger("com.sun.net.httpserver");
    static {
        HTTP_LOG.setLevel(Level.FINE);
        HTTP_LOG.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                Object[] p = r.getParameters();
                if (p != null && p.length == 1 && String.valueOf(r.getMessage()).startsWith("Exchange request line"))
                    REQUEST_LINE.set(String.valueOf(p[0]));
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    private final Map<String, List<Map<String, Object>>> db = new LinkedHashMap<>();
    private Map<String, Object> instantDraw = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private String host;
    private byte[] logo;

    // ---------------------------------------------------------------- public API

    /** Loads the default data file (-Dstub.data or stubs/data.json), binds 127.0.0.1:port (0 = any). */
    public static StandInServer start(int port) throws IOException {
        return start(port, Path.of(System.getProperty("stub.data", "stubs/data.json")));
    }

    public static StandInServer start(int port, Path dataFile) throws IOException {
        StandInServer s = new StandInServer();
        s.load(dataFile);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.host = "http://127.0.0.1:" + s.port();
        s.http.createContext("/", s::handle);
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in-server"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        Thread starter = new Thread(s.http::start);                // its dispatcher thread inherits daemon, so a
        starter.setDaemon(true);                                   // server left running never keeps a JVM alive
        starter.start();
        try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /** The value host_api must have for this instance, e.g. http://127.0.0.1:8095/api/ */
    public String baseUrl() { return host + "/api/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The live table (bets, bet_discards, prize_releases, collects, cash_transfers, messages, terminal_updates, ...). */
    public synchronized List<Map<String, Object>> records(String table) { return t(table); }

    /** Sets the server's clock, which then runs on from that time (its `time`, created_at, today). */
    public synchronized void setClock(LocalDateTime now) {
        clock = Clock.offset(Clock.system(ZONE), Duration.between(LocalDateTime.now(ZONE), now));
    }

    private LocalDateTime now() { return LocalDateTime.now(clock); }

    /** Renames the current app version (e.g. "Versao do APK 3.0.3" makes the app offer an update). */
    public synchronized void setCurrentVersion(String name) {
        for (Map<String, Object> v : t("versions")) if (Boolean.TRUE.equals(v.get("current"))) v.put("name", name);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8095);
        Path data = Path.of(args.length > 1 ? args[1] : System.getProperty("stub.data", "stubs/data.json"));
        StandInServer s = start(port, data);
        System.out.println("Stand-in betting server: " + s.baseUrl() + " (data " + data + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- data

    private void load(Path file) throws IOException {
        Map<String, Object> data = m(resolveDays(Json.parse(Files.readString(file, StandardCharsets.UTF_8)), now().toLocalDate()));
        for (Map.Entry<String, Object> e : data.entrySet())
            if (e.getValue() instanceof List) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Object o : l(e.getValue())) rows.add(m(o));
                db.put(e.getKey(), rows);
            }
        if (data.get("instant_draw") != null) instantDraw = m(data.get("instant_draw"));
        for (Map<String, Object> s : t("lottery_schedules"))            // [override id, reseller id] pairs
            for (Object pair : l(s.getOrDefault("overrides", List.of())))
                t("schedule_overrides").add(map("id", l(pair).get(0), "lottery_schedule_id", s.get("id"),
                        "overrider_id", l(pair).get(1), "name", s.get("name"), "kept", true,
                        "max_placing", s.getOrDefault("max_placing", 5)));
    }

    /** "@-1 10:15:00" becomes yesterday 10:15 (LocalDateTime), "@2" the day after tomorrow (LocalDate). */
    static Object resolveDays(Object o, LocalDate today) {
        if (o instanceof String && ((String) o).matches("@-?\\d+( \\d\\d:\\d\\d(:\\d\\d)?)?")) {
            String[] p = ((String) o).substring(1).split(" ");
            LocalDate d = today.plusDays(Integer.parseInt(p[0]));
            return p.length == 1 ? d : LocalDateTime.of(d, LocalTime.parse(p[1]));
        }
        if (o instanceof Map) m(o).replaceAll((k, v) -> resolveDays(v, today));
        if (o instanceof List) l(o).replaceAll(v -> resolveDays(v, today));
        return o;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String target = requestTarget(ex);
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> params = params(q < 0 ? "" : target.substring(q + 1));
            if (path.equals("/files/logo.png")) {
                out = logo();
                type = "image/png";
            } else if (path.equals("/files/app.apk")) {
                out = apk();
                type = "application/vnd.android.package-archive";
            } else {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, Object> body = text.isBlank() ? Map.of() : m(Json.parse(text));
                Object res;
                synchronized (this) {
                    // Who asked what, as the app identified itself (T-ID, T-SERIAL)
                    t("requests").add(map("method", ex.getRequestMethod(), "path", path,
                            "t_id", ex.getRequestHeaders().getFirst("T-ID"), "t_serial", ex.getRequestHeaders().getFirst("T-SERIAL")));
                    res = route(new Req(ex.getRequestMethod(), path, params, body, ex.getRequestHeaders().getFirst("T-ID")));
                }
                out = Json.write(res).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            out = error(f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = error("Falha interna do servidor substituto: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static String requestTarget(HttpExchange ex) {
        String line = REQUEST_LINE.get(), path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
        REQUEST_LINE.remove();
        if (line != null && line.indexOf(' ') > 0 && line.lastIndexOf(' ') > line.indexOf(' ')) {
            String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
            if (target.startsWith(path)) return target;
        }
        return query == null ? path : path + "?" + query;
    }

    /** Lenient query parsing: keys with brackets, keys without '=', empty parts, '+' and %XX. */
    static Map<String, String> params(String query) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String part : query.split("&")) {
            if (part.isEmpty()) continue;
            int e = part.indexOf('=');
            p.put(decode(e < 0 ? part : part.substring(0, e)), e < 0 ? "" : decode(part.substring(e + 1)));
        }
        return p;
    }

    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] in = s.replace('+', ' ').getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
                b.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
                i += 2;
            } else b.write(in[i]);
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    static byte[] error(String detail) {
        return Json.write(map("errors", List.of(map("detail", detail)))).getBytes(StandardCharsets.UTF_8);
    }

    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String detail) { super(detail); this.status = status; }
    }

    /** One request: method, path below /api/, query parameters, JSON body, caller terminal (T-ID). */
    class Req {
        final String method, resource, id;
        final Map<String, String> p;
        final Map<String, Object> body;
        final Map<String, Object> caller;
        final Set<String> include = new HashSet<>();

        Req(String method, String path, Map<String, String> p, Map<String, Object> body, String tid) {
            if (!path.startsWith("/api/")) throw new Fail(404, "Caminho desconhecido: " + path);
            String[] seg = path.substring(5).replaceAll("\\.json$", "").split("/");
            this.method = method;
            this.resource = seg[0];
            this.id = seg.length > 1 ? seg[1] : null;
            this.p = p;
            this.body = body;
            this.caller = tid == null ? null : get("terminals", tid);
            for (String inc : p.getOrDefault("include", "").split(","))
                for (int i = inc.indexOf('.'); ; i = inc.indexOf('.', i + 1)) {
                    include.add(i < 0 ? inc.trim() : inc.substring(0, i).trim());
                    if (i < 0) break;
                }
        }

        /** filter[name][eq] or filter[name]; null when absent. */
        String f(String name) {
            String v = p.get("filter[" + name + "][eq]");
            return v != null ? v : p.get("filter[" + name + "]");
        }

        boolean flag(String name) { return "true".equals(f(name)); }

        /** [from, to] of filter[name][eq]=d or filter[name][eq][from]=d1&...[to]=d2 (dd/MM/yyyy). */
        LocalDate[] range(String name) {
            String one = f(name), from = p.get("filter[" + name + "][eq][from]"), to = p.get("filter[" + name + "][eq][to]");
            LocalDate a = day(from != null ? from : one), b = day(to != null ? to : (from != null ? from : one));
            return new LocalDate[]{a, b};
        }

        Map<String, Object> attributes() {
            Object data = body.get("data");
            return data instanceof Map && m(data).get("attributes") instanceof Map ? m(m(data).get("attributes")) : Map.of();
        }

        Map<String, Object> callerOrFail() {
            if (caller == null) throw new Fail(401, "Terminal não identificado.");
            return caller;
        }

        /** {"data": view} with the relationships the include= names, after sort and page. */
        Map<String, Object> data(Object view) {
            if (view instanceof List) {
                List<Object> list = new ArrayList<>(l(view));
                String sort = p.get("sort");
                if (sort != null) {
                    String k = sort.replaceFirst("^-", "");
                    Comparator<Object> c = Comparator.comparing(v -> String.valueOf(k.equals("modality_position")
                            ? m(m(v).get("modality")).get("position") : m(v).get(k)), StandInServer::compareText);
                    list.sort(sort.startsWith("-") ? c.reversed() : c);
                }
                int size = Integer.parseInt(p.getOrDefault("page[size]", "100000")), number = Integer.parseInt(p.getOrDefault("page[number]", "1"));
                view = list.subList(Math.min(list.size(), (number - 1) * size), Math.min(list.size(), number * size));
            }
            return map("data", prune(view, include, ""));
        }
    }

    static int compareText(String a, String b) {
        boolean numbers = a.matches("-?\\d+(\\.\\d+)?") && b.matches("-?\\d+(\\.\\d+)?");
        return numbers ? Double.compare(Double.parseDouble(a), Double.parseDouble(b)) : a.compareToIgnoreCase(b);
    }

    static Object prune(Object v, Set<String> include, String path) {
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : m(v).entrySet()) {
                String k = e.getKey();
                if (!RELATIONSHIPS.contains(k)) out.put(k, prune(e.getValue(), include, path));
                else if (include.contains(path + k)) out.put(k, prune(e.getValue(), include, path + k + "."));
            }
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : l(v)) out.add(prune(o, include, path));
            return out;
        }
        return v;
    }

    // ---------------------------------------------------------------- routes

    private Object route(Req r) {
        Map<String, Object> a;
        switch (r.method + " " + r.resource) {
            case "GET time":
                return map("time", now().format(CLOCK));

            case "GET terminal_model_versions": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> v : t("versions"))
                    if ((r.f("terminal_model_id") == null || same(v.get("terminal_model_id"), r.f("terminal_model_id")))
                            && (r.f("current") == null || String.valueOf(v.get("current")).equals(r.f("current"))))
                        out.add(with(v, "terminal_model_url", host + "/files/app.apk"));
                return r.data(out);
            }

            case "GET terminals": {
                Map<String, Object> term = must("terminals", r.id, "Terminal não encontrado.");
                if (r.p.containsKey("init_password")) {          // login (DownloadInitializeTerminal)
                    if (term.get("init_password") == null || !r.p.get("init_password").equals(String.valueOf(term.get("init_password"))))
                        throw new Fail(401, "Senha de inicialização inválida para o terminal " + r.id + ".");
                    term.put("app_version", r.p.get("app_version"));
                    term.put("model", r.p.get("model"));
                    term.put("initialized_at", now());
                }
                return r.data(terminalView(term));
            }
            case "PUT terminals": {                               // app_version or a better's init_password
                Map<String, Object> term = must("terminals", r.id, "Terminal não encontrado.");
                a = r.attributes();
                for (String k : List.of("app_version", "init_password")) if (a.containsKey(k)) term.put(k, a.get(k));
                return r.data(map("id", term.get("id"), "type", "terminals"));
            }
            case "PATCH terminals": {                             // (in)activate a better's terminal
                Map<String, Object> term = must("terminals", r.id, "Terminal não encontrado.");
                if (Boolean.TRUE.equals(r.body.get("discard"))) term.put("kept", false);
                if (Boolean.TRUE.equals(r.body.get("undiscard"))) term.put("kept", true);
                return map("data", map("id", key(term.get("id")), "type", "terminals", "attributes", map("kept", term.get("kept"),
                        "test", term.get("test"), "init_password", term.get("init_password"), "serial", term.get("serial"))));
            }

            case "GET multisale_terminals":
            case "PUT multisale_terminals": {
                Map<String, Object> term = must("terminals", r.id, "Terminal multivendas não encontrado.");
                if (!Boolean.TRUE.equals(term.get("kept"))) throw new Fail(403, "Terminal inativo.");
                if (r.method.equals("PUT") && r.attributes().containsKey("current_bets_count"))
                    term.put("current_bets_count", r.attributes().get("current_bets_count"));
                return r.data(map("id", term.get("id"), "type", "multisale_terminals", "kept", term.get("kept"),
                        "current_bets_count", term.getOrDefault("current_bets_count", 0)));
            }

            case "GET normal_resellers": {
                if (r.caller != null && !Boolean.TRUE.equals(r.caller.get("kept"))) throw new Fail(403, "Terminal inativo.");
                Map<String, Object> multisale = r.f("multisale") == null ? null : get("terminals", r.f("multisale"));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> res : t("resellers"))
                    if (!"ResellerBetter".equals(res.get("type"))
                            && (r.f("seller_id") == null || same(res.get("seller_id"), r.f("seller_id")))
                            && (multisale == null || l(multisale.getOrDefault("reseller_ids", List.of())).stream().anyMatch(i -> same(i, res.get("id"))))
                            && (!r.flag("kept") || !Boolean.FALSE.equals(res.get("kept"))))
                        out.add(resellerView(res));
                return r.data(out);
            }
            case "GET resellers":
                return r.data(resellerView(must("resellers", r.id, "Revendedor não encontrado.")));

            case "GET lottery_schedule_overrides": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> o : t("schedule_overrides"))
                    if ((r.f("overrider_id") == null || same(o.get("overrider_id"), r.f("overrider_id")))
                            && (!r.flag("kept") || Boolean.TRUE.equals(o.get("kept"))))
                        out.add(overrideView(o));
                return r.data(out);
            }
            case "GET modality_overrides": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> mo : t("modality_overrides")) {
                    String type = String.valueOf(get("modalities", mo.get("modality_id")).get("type"));
                    if ((r.id == null || same(mo.get("id"), r.id))
                            && (!r.flag("enabled") || Boolean.TRUE.equals(mo.get("enabled")))
                            && !(r.flag("not_composed_modality") && type.equals("ComposedModality"))
                            && !(r.flag("not_modality_3x") && type.equals("Modality3x"))
                            && !(r.flag("not_modality_4x") && type.equals("Modality4x")))
                        out.add(modalityOverrideView(mo));
                }
                if (r.id == null) return r.data(out);
                if (out.isEmpty()) throw new Fail(404, "Modalidade não encontrada.");
                return r.data(out.get(0));
            }
            case "GET modality_groups":
                return r.data(t("modality_groups"));
            case "GET guess_exception_overrides": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> g : t("guess_exceptions"))
                    if (!r.flag("kept") || !Boolean.FALSE.equals(g.get("kept"))) out.add(g);
                return r.data(out);
            }
            case "GET lottery_schedule_exceptions": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> e : t("schedule_exceptions")) if (e.get("discarded_at") == null) out.add(e);
                return r.data(out);
            }

            case "GET terminal_updates": {
                Map<String, Object> term = r.callerOrFail();
                if (!Boolean.TRUE.equals(term.get("kept"))) throw new Fail(403, "Terminal inativo.");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> u : t("terminal_updates"))
                    if (same(u.get("terminal_id"), term.get("id")) && !(r.p.containsKey("filter[consumed_at]") && u.get("consumed_at") != null))
                        out.add(updateView(u));
                return r.data(out);
            }
            case "PUT terminal_updates": {
                Map<String, Object> u = null;
                if (r.id.equals("-2")) {                          // Shutdown is confirmed with the code -2
                    for (Map<String, Object> x : t("terminal_updates"))
                        if (u == null && "Shutdown".equals(x.get("entity_type")) && x.get("consumed_at") == null
                                && (r.caller == null || same(x.get("terminal_id"), r.caller.get("id")))) u = x;
                } else u = get("terminal_updates", r.id);
                if (u == null) throw new Fail(404, "Atualização não encontrada.");
                u.put("consumed_at", clock(r.attributes().get("consumed_at")));
                return r.data(map("id", u.get("id"), "type", "terminal_updates", "consumed_at", u.get("consumed_at")));
            }

            case "GET lotteries":
                return r.data(lotteryView(must("lotteries", r.id, "Loteria não encontrada.")));

            case "GET bets": {
                List<Object> out = new ArrayList<>();
                LocalDate finished = day(r.f("build_finished_at"));
                for (Map<String, Object> b : t("bets"))
                    if ((r.f("poule_id") == null || same(b.get("poule_id"), r.f("poule_id")))
                            && (r.f("terminal_id") == null || same(b.get("terminal_id"), r.f("terminal_id")))
                            && (finished == null || ((LocalDateTime) b.get("build_finished_at")).toLocalDate().equals(finished))
                            && (!r.flag("kept") || b.get("discarded_at") == null)
                            && (r.f("type_bet") == null || r.f("type_bet").equals(b.get("kind"))))
                        out.add(0, betView(b));                   // most recent first
                return r.data(out);
            }
            case "POST normal_bets":
            case "POST instant_bets":
                return postBet(r);

            case "POST bet_games": {                              // divisor / multiplier (multiplication mode)
                Map<String, Object> g = m(r.body.get("bet_game"));
                int count = 0;
                for (Object guess : l(g.getOrDefault("guesses", List.of()))) {
                    if (guess == null) continue;
                    String[] range = String.valueOf(guess).split("\\.\\.");
                    count += range.length == 2 ? Math.abs(Integer.parseInt(range[1]) - Integer.parseInt(range[0])) + 1 : 1;
                }
                if (count == 0) throw new Fail(422, "Jogo sem palpites.");
                double value = dbl(g.get("value")), perGuess = dbl(g.get("value_per_guess"));
                if ("divisor".equals(r.id)) perGuess = r2(value / count);
                else value = r2(perGuess * count);
                return map("data", map("value", value, "value_per_guess", perGuess, "guess_count", count));
            }

            case "POST terminal_bet_discards": {
                a = r.attributes();
                Map<String, Object> bet = find("bets", "poule_id", a.get("bet_poule_id"));
                if (bet == null) throw new Fail(404, "Aposta não encontrada.");
                if (bet.get("discarded_at") != null) throw new Fail(422, "A aposta já está cancelada.");
                bet.put("discarded_at", clock(a.get("bet_discarded_at")));
                Map<String, Object> d = map("id", nextId("bet_discards"), "terminal_id", a.get("terminal_id"), "bet_poule_id",
                        bet.get("poule_id"), "bet_discarded_at", bet.get("discarded_at"), "created_at", now());
                t("bet_discards").add(d);
                return r.data(d);
            }

            case "POST prize_releases":
                return releasePrizes(r);
            case "GET prizes": {
                List<Object> out = new ArrayList<>();
                LocalDate[] released = r.range("released_at");
                for (Map<String, Object> pz : t("prizes")) {
                    Map<String, Object> bet = get("bets", pz.get("bet_id"));
                    if ((r.f("bet_poule_id") == null || same(bet.get("poule_id"), r.f("bet_poule_id")))
                            && (r.f("status") == null || r.f("status").equals(pz.get("status")))
                            && (r.f("reseller_id") == null || same(resellerIdOf(bet), r.f("reseller_id")))
                            && (released[0] == null || within(pz.get("released_at"), released)))
                        out.add(prizeView(pz, true));
                }
                return r.data(out);
            }

            case "GET draws": {
                Set<String> wanted = new LinkedHashSet<>();
                for (String s : String.valueOf(r.f("lottery_schedule_override_id")).split("[,+\\s]+")) if (!s.isEmpty()) wanted.add(s);
                LocalDate date = day(r.f("draw_date"));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> d : t("draws")) {
                    List<Object> overrides = new ArrayList<>();
                    for (Map<String, Object> o : t("schedule_overrides"))
                        if (same(o.get("lottery_schedule_id"), d.get("lottery_schedule_id"))
                                && (r.f("lottery_schedule_override_id") == null || wanted.contains(key(o.get("id")))))
                            overrides.add(map("id", o.get("id"), "name", o.get("name"), "max_placing", o.get("max_placing")));
                    if (!overrides.isEmpty() && (date == null || date.equals(d.get("draw_date"))))
                        out.add(drawView(d, overrides));
                }
                return r.data(out);
            }

            case "GET bet_lottery_schedule_overrides": {           // sales report rows, one per bet and schedule
                Set<String> wanted = new HashSet<>();
                for (String s : String.valueOf(r.f("lottery_schedule_override_id")).split("[,+\\s]+")) if (!s.isEmpty()) wanted.add(s);
                LocalDate created = day(r.f("created_at"));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> b : t("bets"))
                    if ((r.f("reseller_id") == null || same(resellerIdOf(b), r.f("reseller_id")))
                            && (created == null || ((LocalDateTime) b.get("created_at")).toLocalDate().equals(created)))
                        for (Object oid : l(b.get("lottery_schedule_override_ids")))
                            if (r.f("lottery_schedule_override_id") == null || wanted.contains(key(oid)))
                                out.add(blsoView(b, oid, true));
                return r.data(out);
            }
            case "GET reports":
                return "reseller_summaries".equals(r.id) ? resellerSummary(r) : scheduleSummaries(r);

            case "GET reseller_betters": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> res : t("resellers"))
                    if ("ResellerBetter".equals(res.get("type"))
                            && (r.f("reseller_id") == null || same(res.get("reseller_id"), r.f("reseller_id")))
                            && (!r.flag("kept") || !Boolean.FALSE.equals(res.get("kept"))))
                        out.add(resellerView(res));
                return r.data(out);
            }
            case "POST reseller_betters":
                return createBetter(r);
            case "DELETE reseller_betters": {
                Map<String, Object> better = must("resellers", r.id, "Apostador não encontrado.");
                better.put("kept", false);
                better.put("discarded_at", now());
                return r.data(map("id", better.get("id"), "type", "reseller_betters", "kept", false));
            }

            case "POST cash_boxes": {                             // cash_boxes/cash_transfers
                a = r.attributes();
                if (ownerOfBox(a.get("sender_id")) == null || ownerOfBox(a.get("receiver_id")) == null)
                    throw new Fail(422, "Caixa não encontrado.");
                Map<String, Object> tr = map("id", nextId("cash_transfers"), "sender_id", a.get("sender_id"), "receiver_id",
                        a.get("receiver_id"), "value", dbl(a.get("value")), "category", a.get("category"), "notes", a.get("notes"),
                        "terminal_id", r.caller == null ? null : r.caller.get("id"), "created_at", now());
                t("cash_transfers").add(tr);
                return r.data(map("id", tr.get("id"), "type", "cash_boxes/cash_transfers", "value", tr.get("value")));
            }
            case "POST messages": {
                if (r.attributes().get("text") == null) throw new Fail(422, "Mensagem sem texto.");
                Map<String, Object> msg = map("id", nextId("messages"), "terminal_id", r.caller == null ? null : r.caller.get("id"),
                        "text", r.attributes().get("text"), "created_at", now());
                t("messages").add(msg);
                return r.data(map("id", msg.get("id"), "type", "messages"));  // the text is not echoed
            }

            case "GET collects": {
                List<Object> out = new ArrayList<>();
                LocalDate today = now().toLocalDate();
                for (Map<String, Object> c : t("collects"))
                    if ((r.f("collector_id") == null || same(c.get("collector_id"), r.f("collector_id")))
                            && (!r.flag("kept") || !Boolean.FALSE.equals(c.get("kept")))
                            && (!r.flag("from_today") || ((LocalDateTime) c.get("created_at")).toLocalDate().equals(today))
                            && (r.f("status") == null || r.f("status").equals(c.get("status"))))
                        out.add(collectView(c));
                return r.data(out);
            }
            case "POST collects":
                return postCollect(r);
        }
        throw new Fail(404, "Rota desconhecida: " + r.method + " " + r.resource + (r.id == null ? "" : "/" + r.id));
    }

    // ---------------------------------------------------------------- writes that need more than a line

    private Object postBet(Req r) {
        Map<String, Object> a = r.attributes();
        if (find("bets", "poule_id", a.get("poule_id")) != null) throw new Fail(422, "Aposta " + a.get("poule_id") + " já cadastrada.");
        Map<String, Object> term = get("terminals", a.get("terminal_id"));
        if (term == null) throw new Fail(422, "Terminal da aposta não encontrado.");
        List<Object> ids = new ArrayList<>();
        for (Object id : asList(a.get("lottery_schedule_override_ids")))   // the app appends a null
            if (id != null) {
                if (get("schedule_overrides", id) == null) throw new Fail(422, "Horário " + id + " não encontrado.");
                ids.add(id);
            }
        if (ids.isEmpty()) throw new Fail(422, "Aposta sem horário.");
        List<Object> games = new ArrayList<>();
        for (Object inc : l(r.body.getOrDefault("included", List.of()))) {
            Map<String, Object> g = new LinkedHashMap<>(m(m(inc).get("attributes")));
            List<Object> guesses = new ArrayList<>();
            for (Object guess : asList(g.get("guesses"))) if (guess != null) guesses.add(String.valueOf(guess));
            g.put("guesses", guesses);
            if (get("modality_overrides", g.get("modality_override_id")) == null)
                throw new Fail(422, "Modalidade " + g.get("modality_override_id") + " não encontrada.");
            games.add(g);
        }
        if (games.isEmpty()) throw new Fail(422, "Aposta sem jogos.");
        boolean instant = r.resource.equals("instant_bets");
        LocalDateTime now = now();
        Map<String, Object> bet = map("id", nextId("bets"), "kind", instant ? "InstantBet" : "NormalBet", "poule_id", String.valueOf(a.get("poule_id")),
                "auth_code", a.get("auth_code"), "value", dbl(a.get("value")), "terminal_id", term.get("id"),
                "terminal_timestamp", clock(a.get("terminal_timestamp")), "build_started_at", clock(a.get("build_started_at")),
                "build_finished_at", clock(a.get("build_finished_at")), "created_at", now,
                "discarded_at", a.get("discarded_at") == null ? null : clock(a.get("discarded_at")),
                "draw_date", a.get("draw_date") == null ? now.toLocalDate() : day(String.valueOf(a.get("draw_date"))),
                "lottery_schedule_override_ids", ids, "bet_games", games);
        t("bets").add(bet);
        if (instant) {                                            // instant results and prizes come from instant_draw
            double total = 0;
            long releaseId = nextId("prize_releases");
            for (int i = 0; i < games.size(); i++) {
                Object modalityId = get("modality_overrides", m(games.get(i)).get("modality_override_id")).get("modality_id");
                for (Object o : l(instantDraw.getOrDefault("prizes", List.of()))) {
                    Map<String, Object> win = m(o);
                    if (same(win.get("modality_id"), modalityId) && l(m(games.get(i)).get("guesses")).contains(String.valueOf(win.get("guess")))) {
                        t("prizes").add(map("id", nextId("prizes"), "bet_id", bet.get("id"), "game", i, "lottery_schedule_override_id", ids.get(0),
                                "winning_guess", win.get("guess"), "winning_guess_placing", win.get("placing"), "value", dbl(win.get("value")),
                                "status", "released", "released_at", now, "prize_release_id", releaseId));
                        total += dbl(win.get("value"));
                    }
                }
            }
            if (total > 0)
                t("prize_releases").add(map("id", releaseId, "bet_id", bet.get("id"), "value", r2(total),
                        "terminal_id", term.get("id"), "created_at", now));
        }
        Map<String, Object> data = map("id", bet.get("id"), "type", r.resource, "attributes", betAttributes(bet));
        if (instant) data.put("results", results(l(instantDraw.getOrDefault("results", List.of()))));
        data.put("prize_releases", releasesOf(bet));
        return r.data(data);
    }

    private Object releasePrizes(Req r) {
        Map<String, Object> a = r.attributes();
        Map<String, Object> bet = find("bets", "poule_id", a.get("bet_poule_id"));
        if (bet == null) throw new Fail(404, "Aposta " + a.get("bet_poule_id") + " não encontrada.");
        if (a.get("bet_auth_code") != null && !same(a.get("bet_auth_code"), bet.get("auth_code")))
            throw new Fail(422, "Código de autenticação inválido.");
        List<Map<String, Object>> all = new ArrayList<>(), waiting = new ArrayList<>();
        for (Map<String, Object> pz : t("prizes"))
            if (same(pz.get("bet_id"), bet.get("id"))) {
                all.add(pz);
                if ("waiting_release".equals(pz.get("status"))) waiting.add(pz);
            }
        if (all.isEmpty()) throw new Fail(422, "Não existem prêmios a serem liberados.");
        if (waiting.isEmpty()) throw new Fail(422, "Todos os prêmios já foram liberados");
        LocalDateTime now = now();
        long id = nextId("prize_releases");
        double total = 0;
        for (Map<String, Object> pz : waiting) {
            pz.put("status", "released");
            pz.put("released_at", now);
            pz.put("prize_release_id", id);
            total += dbl(pz.get("value"));
        }
        Map<String, Object> release = map("id", id, "bet_id", bet.get("id"), "value", r2(total),
                "terminal_id", r.caller == null ? null : r.caller.get("id"), "created_at", now);
        t("prize_releases").add(release);
        Map<String, Object> reseller = get("resellers", resellerIdOf(bet));
        Map<String, Object> view = releaseView(release);
        view.put("bet_reseller", reseller.get("name"));
        view.put("bet_seller", get("sellers", reseller.get("seller_id")).get("name"));
        return r.data(view);
    }

    private Object createBetter(Req r) {
        Map<String, Object> a = r.attributes();
        Map<String, Object> dealer = must("resellers", a.get("reseller_id"), "Revendedor não encontrado.");
        String name = a.get("name") == null ? "" : String.valueOf(a.get("name")).trim();
        if (name.length() < 4) throw new Fail(422, "Nome do apostador muito curto.");
        long id = nextId("resellers"), box = nextId("cash_boxes"), terminalId = nextId("terminals");
        String password = String.format("%08d", new Random().nextInt(100_000_000));
        Map<String, Object> like = r.caller != null ? r.caller : map();
        t("resellers").add(map("id", id, "type", "ResellerBetter", "reseller_id", dealer.get("id"), "name", name,
                "seller_id", dealer.get("seller_id"), "can_have_reseller_better", false, "kept", true, "opening_balance", 0.0,
                "reseller_config", map("credit_limit", 0.0, "limit_days_to_release_prize",
                        m(dealer.get("reseller_config")).getOrDefault("limit_days_to_release_prize", 30)),
                "cash_boxes", new ArrayList<>(List.of(map("id", box, "kind", "primary"))), "created_at", now()));
        Map<String, Object> term = map("id", terminalId, "owner_type", "Reseller", "owner_id", id, "init_password", password,
                "reset_password", like.getOrDefault("reset_password", "00000000"), "access_password", like.getOrDefault("access_password", "0000"),
                "kept", true, "test", false, "serial", "SERIAL-" + terminalId, "terminal_config_id", like.getOrDefault("terminal_config_id", 1));
        t("terminals").add(term);
        for (Map<String, Object> o : new ArrayList<>(t("schedule_overrides")))  // the better sells the dealer's schedules
            if (same(o.get("overrider_id"), dealer.get("id")))
                t("schedule_overrides").add(with(with(o, "id", nextId("schedule_overrides")), "overrider_id", id));
        return map("data", map("id", key(id), "type", "reseller_betters", "attributes", map("reseller_id", dealer.get("id"), "kept", true)),
                "included", List.of(map("id", key(terminalId), "type", "terminals", "attributes",
                        map("init_password", password, "kept", true, "test", false, "serial", term.get("serial")))));
    }

    private Object postCollect(Req r) {
        Map<String, Object> a = r.attributes();
        Map<String, Object> term = r.callerOrFail();
        String kind = String.valueOf(a.get("kind"));
        int kindInteger = List.of("collect_kind", "delivery_kind", "passing_kind", "", "pix_kind").indexOf(kind);
        if (kindInteger < 0 || kind.isEmpty()) throw new Fail(422, "Tipo de cobrança inválido.");
        Map<String, Object> collector = null;
        if (!kind.equals("pix_kind")) {
            collector = get("collectors", a.get("collector_id"));
            if (collector == null || !String.valueOf(collector.get("access_password")).equals(String.valueOf(a.get("collector_password"))))
                throw new Fail(422, "Cobrador ou senha inválidos.");
        }
        Map<String, Object> c = map("id", nextId("collects"), "collector_id", collector == null ? null : collector.get("id"),
                "reseller_id", term.get("owner_id"), "terminal_id", term.get("id"), "kind", kind, "value", dbl(a.getOrDefault("value", 0)),
                "notes", a.get("notes"), "status", "pending", "kept", true, "created_at", now());
        t("collects").add(c);
        return r.data(map("id", c.get("id"), "type", "collects", "kind", kind, "kind_integer", kindInteger, "value", c.get("value"),
                "collector", collector == null ? null : map("id", collector.get("id"), "name", collector.get("name"))));
    }

    // ---------------------------------------------------------------- reports

    /** Sums of one reseller's movements on the days from..to (null = unbounded). */
    private Map<String, Double> movements(Map<String, Object> reseller, LocalDate from, LocalDate to) {
        boolean better = "ResellerBetter".equals(reseller.get("type"));
        double sale = 0, commission = 0, fromBetters = 0, prizes = 0, receivement = 0, payment = 0, sent = 0, received = 0;
        for (Map<String, Object> b : t("bets")) {
            if (b.get("discarded_at") != null || !between(b.get("created_at"), from, to)) continue;
            Map<String, Object> owner = get("resellers", resellerIdOf(b));
            if (owner == null) continue;
            if (same(owner.get("id"), reseller.get("id"))) {
                sale += dbl(b.get("value"));
                if (!better) commission += commission(b);
            } else if ("ResellerBetter".equals(owner.get("type")) && same(owner.get("reseller_id"), reseller.get("id")))
                fromBetters += commission(b);
        }
        for (Map<String, Object> pz : t("prizes"))
            if ("released".equals(pz.get("status")) && between(pz.get("released_at"), from, to)
                    && same(resellerIdOf(get("bets", pz.get("bet_id"))), reseller.get("id"))) prizes += dbl(pz.get("value"));
        for (Map<String, Object> c : t("collects"))
            if (same(c.get("reseller_id"), reseller.get("id")) && between(c.get("created_at"), from, to)) {
                if ("collect_kind".equals(c.get("kind"))) receivement += dbl(c.get("value"));
                if ("delivery_kind".equals(c.get("kind"))) payment += dbl(c.get("value"));
            }
        Object box = primaryBox(reseller);
        for (Map<String, Object> tr : t("cash_transfers"))
            if (between(tr.get("created_at"), from, to)) {
                if (same(tr.get("sender_id"), box)) sent += dbl(tr.get("value"));
                if (same(tr.get("receiver_id"), box)) received += dbl(tr.get("value"));
            }
        Map<String, Double> s = new LinkedHashMap<>();
        s.put("sale", sale); s.put("commission", commission); s.put("from_betters", fromBetters); s.put("prizes", prizes);
        s.put("receivement", receivement); s.put("payment", payment); s.put("sent", sent); s.put("received", received);
        // What the reseller owes grows with net sales and credit given to betters, shrinks with paid prizes and collections.
        s.put("effect", sale - commission - prizes - receivement + payment + sent - received);
        return s;
    }

    private double balance(Map<String, Object> reseller, LocalDate before) {
        return r2(dbl(reseller.getOrDefault("opening_balance", 0.0)) + movements(reseller, null, before == null ? null : before.minusDays(1)).get("effect"));
    }

    private Object resellerSummary(Req r) {
        Map<String, Object> res = must("resellers", r.f("reseller_id"), "Revendedor não encontrado.");
        LocalDate[] range = r.range("date_range");
        if (range[0] == null) range = new LocalDate[]{now().toLocalDate(), now().toLocalDate()};
        Map<String, Double> s = movements(res, range[0], range[1]);
        double last = balance(res, range[0]), net = s.get("sale") - s.get("commission");
        Map<String, Object> row = map("reseller_id", res.get("id"), "reseller_name", res.get("name"), "last_balance", last,
                "bet_sale", r2(s.get("sale")), "bet_commission", r2(s.get("commission")), "net_gross", r2(net),
                "prize_release", r2(s.get("prizes")), "profit", r2(net - s.get("prizes")), "receivement", r2(s.get("receivement")),
                "payment", r2(s.get("payment")), "reseller_better_withdraw", r2(s.get("received")),
                "reseller_better_deposit", r2(s.get("sent")), "expense", 0.0,
                "balance", r2(last + s.get("effect")));
        return map("data", List.of(row), "meta", map("stats", map("bet_commission_from_betters", map("sum", r2(s.get("from_betters"))))));
    }

    private Object scheduleSummaries(Req r) {
        LocalDate[] range = r.range("date_range");
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Map<String, Object> b : t("bets")) {
            if (b.get("discarded_at") != null || !between(b.get("created_at"), range[0], range[1])
                    || (r.f("reseller_id") != null && !same(resellerIdOf(b), r.f("reseller_id")))) continue;
            for (Object oid : l(b.get("lottery_schedule_override_ids"))) {
                Map<String, Object> row = rows.computeIfAbsent(key(oid), k -> map("lottery_schedule_override_id", oid,
                        "lottery_schedule_override_name", get("schedule_overrides", oid).get("name"), "bet_count", 0,
                        "bet_value_sum", 0.0, "bet_prize_releases_value_sum", 0.0));
                row.put("bet_count", (int) num(row.get("bet_count")) + 1);
                row.put("bet_value_sum", r2(dbl(row.get("bet_value_sum")) + gamesValue(b)));
                for (Map<String, Object> pz : t("prizes"))
                    if (same(pz.get("bet_id"), b.get("id")) && same(pz.get("lottery_schedule_override_id"), oid) && "released".equals(pz.get("status")))
                        row.put("bet_prize_releases_value_sum", r2(dbl(row.get("bet_prize_releases_value_sum")) + dbl(pz.get("value"))));
            }
        }
        return r.data(new ArrayList<>(rows.values()));
    }

    private double commission(Map<String, Object> bet) {
        double c = 0;
        for (Object g : l(bet.get("bet_games"))) {
            Map<String, Object> mo = get("modality_overrides", m(g).get("modality_override_id"));
            c += dbl(m(g).get("value")) * l(bet.get("lottery_schedule_override_ids")).size() * dbl(mo.getOrDefault("commission_percentage", 0)) / 100;
        }
        return c;
    }

    private static double gamesValue(Map<String, Object> bet) {
        double v = 0;
        for (Object g : l(bet.get("bet_games"))) v += dbl(m(g).get("value"));
        return v;
    }

    // ---------------------------------------------------------------- views

    private Map<String, Object> terminalView(Map<String, Object> term) {
        boolean seller = "Seller".equals(term.get("owner_type"));
        long count = t("bets").stream().filter(b -> same(b.get("terminal_id"), term.get("id"))).count();
        Map<String, Object> v = map("id", term.get("id"), "owner_type", term.get("owner_type"), "owner_id", term.get("owner_id"),
                "reset_password", term.get("reset_password"), "access_password", term.get("access_password"), "kept", term.get("kept"),
                "test", term.get("test"), "serial", term.get("serial"), "app_version", term.get("app_version"),
                "bets_count", seller ? term.getOrDefault("current_bets_count", 0) : count,
                "current_bets_count", seller ? term.getOrDefault("current_bets_count", 0) : count);
        if (!seller) {
            v.put("reseller", resellerView(get("resellers", term.get("owner_id"))));
            v.put("terminal_config", get("terminal_configs", term.get("terminal_config_id")));
        }
        return v;
    }

    private Map<String, Object> resellerView(Map<String, Object> res) {
        Map<String, Object> v = new LinkedHashMap<>(res);
        v.remove("opening_balance");
        List<Object> boxes = new ArrayList<>();
        for (Object b : l(res.getOrDefault("cash_boxes", List.of()))) boxes.add(with(m(b), "owner_id", res.get("id")));
        v.put("cash_boxes", boxes);
        v.put("seller", sellerView(get("sellers", res.get("seller_id"))));
        double balance = balance(res, null);
        v.put("balance", balance);
        v.put("balance_primary", balance);
        v.put("balance_commission", r2(movements(res, null, null).get("commission")));
        List<Object> terminals = new ArrayList<>();
        for (Map<String, Object> term : t("terminals"))
            if (!"Seller".equals(term.get("owner_type")) && same(term.get("owner_id"), res.get("id")))
                terminals.add(map("id", term.get("id"), "serial", term.get("serial"), "test", term.get("test"), "kept", term.get("kept"),
                        "init_password", "ResellerBetter".equals(res.get("type")) ? term.get("init_password") : null));
        v.put("terminals", terminals);
        return v;
    }

    private Map<String, Object> sellerView(Map<String, Object> s) {
        Object logo = s.get("poule_logo_url");
        return with(s, "poule_logo_url", logo != null && logo.toString().startsWith("/") ? host + logo : logo);
    }

    private Map<String, Object> overrideView(Map<String, Object> o) {
        Map<String, Object> s = get("lottery_schedules", o.get("lottery_schedule_id"));
        List<Object> settings = new ArrayList<>();
        String days = String.valueOf(s.getOrDefault("days", "1111111"));
        for (int i = 0; i < 7; i++)                                // index = day of week, 0 = Sunday
            settings.add(map("position", s.get("position"), "enabled", days.charAt(i) == '1', "time_limit", s.get("time_limit")));
        return map("id", o.get("id"), "name", o.get("name"), "kept", o.get("kept"), "overrider_id", o.get("overrider_id"),
                "lottery_schedule_id", s.get("id"), "max_placing", o.get("max_placing"), "lottery_schedule_settings", settings,
                "lottery_schedule", scheduleView(s));
    }

    private Map<String, Object> scheduleView(Map<String, Object> s) {
        return map("id", s.get("id"), "name", s.get("name"), "lottery_id", s.get("lottery_id"), "instant", Boolean.TRUE.equals(s.get("instant")),
                "position", s.get("position"), "lottery", lotteryView(get("lotteries", s.get("lottery_id"))));
    }

    private Map<String, Object> lotteryView(Map<String, Object> lottery) {
        Map<String, Object> v = new LinkedHashMap<>(lottery);
        if (lottery.get("contest_number_by_date") != null) {
            List<Object> contests = new ArrayList<>();
            for (Object c : l(lottery.get("contest_number_by_date")))
                contests.add(map("date", ((LocalDate) m(c).get("date")).format(DATE), "value", m(c).get("value")));
            v.put("contest_number_by_date", contests);
        }
        v.put("lottery_group", get("lottery_groups", lottery.get("lottery_group_id")));
        return v;
    }

    private Map<String, Object> modalityOverrideView(Map<String, Object> mo) {
        Map<String, Object> modality = new LinkedHashMap<>(get("modalities", mo.get("modality_id")));
        Map<String, Object> group = get("modality_groups", modality.get("modality_group_id"));
        modality.put("modality_group", group == null ? null : map("id", group.get("id"), "name", group.get("name"), "position", group.get("position")));
        modality.put("combined_modality", modality.get("combined_modality_id") == null ? null : get("modalities", modality.get("combined_modality_id")));
        modality.put("composed_modality", null);
        List<Object> parts = new ArrayList<>();                    // a ComposedModality's modalities
        for (Object id : l(modality.getOrDefault("modality_ids", List.of()))) parts.add(get("modalities", id));
        modality.put("modalities", parts);
        return with(mo, "modality", modality);
    }

    private Map<String, Object> updateView(Map<String, Object> u) {
        Map<String, Object> term = get("terminals", u.get("terminal_id"));
        Map<String, Object> res = term == null ? null : get("resellers", term.get("owner_id"));
        Object id = u.get("entity_id"), entity = null;
        switch (String.valueOf(u.get("entity_type"))) {
            case "LotteryScheduleOverride": entity = id == null ? null : overrideView(get("schedule_overrides", id)); break;
            case "ModalityOverride": entity = id == null ? null : modalityOverrideView(get("modality_overrides", id)); break;
            case "ModalityGroup": entity = id == null ? null : get("modality_groups", id); break;
            case "GuessExceptionOverride": entity = id == null ? null : get("guess_exceptions", id); break;
            case "LotteryScheduleException": entity = id == null ? null : get("schedule_exceptions", id); break;
            case "Terminal":
                entity = map("id", term.get("id"), "kept", term.get("kept"), "test", term.get("test"), "access_password", term.get("access_password"));
                break;
            case "TerminalConfig": entity = get("terminal_configs", term.get("terminal_config_id")); break;
            case "ResellerConfig": entity = res.get("reseller_config"); break;
            case "Reseller": entity = resellerView(res); break;
            case "Message": entity = map("id", u.get("id"), "text", u.get("text"), "created_at", u.get("created_at")); break;
        }
        return map("id", u.get("id"), "terminal_id", u.get("terminal_id"), "entity_type", u.get("entity_type"), "entity_id", id,
                "consumed_at", u.get("consumed_at"), "created_at", u.get("created_at"), "entity", entity);
    }

    /** Data-file results ([value, group value, group name] or a plain value) as placing entries. */
    static List<Object> results(List<Object> raw) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < raw.size(); i++) {
            List<Object> e = raw.get(i) instanceof List ? l(raw.get(i)) : List.of(raw.get(i), 0, "");
            out.add(map("lottery_placing", map("name", (i + 1) + "º Prêmio", "kind", "normal", "index", i + 1),
                    "value", String.valueOf(e.get(0)), "placing_group_value", e.get(1), "placing_group_name", e.get(2)));
        }
        return out;
    }

    private Map<String, Object> drawView(Map<String, Object> d, List<Object> overrides) {
        Map<String, Object> s = get("lottery_schedules", d.get("lottery_schedule_id"));
        Map<String, Object> schedule = scheduleView(s);
        schedule.put("lottery_schedule_overrides", overrides);
        return map("id", d.get("id"), "draw_date", d.get("draw_date"), "position", s.get("position"),
                "lottery_schedule_id", s.get("id"), "results", results(l(d.get("results"))), "lottery_schedule", schedule);
    }

    private Map<String, Object> betAttributes(Map<String, Object> b) {
        List<Object> parents = new ArrayList<>();
        for (Object oid : l(b.get("lottery_schedule_override_ids"))) parents.add(get("schedule_overrides", oid).get("lottery_schedule_id"));
        return map("id", b.get("id"), "type", "InstantBet".equals(b.get("kind")) ? "Instantânea" : "Normal", "poule_id", b.get("poule_id"),
                "auth_code", b.get("auth_code"), "value", b.get("value"), "terminal_id", b.get("terminal_id"), "reseller_id", resellerIdOf(b),
                "terminal_timestamp", b.get("terminal_timestamp"), "build_started_at", b.get("build_started_at"),
                "build_finished_at", b.get("build_finished_at"), "created_at", b.get("created_at"), "discarded_at", b.get("discarded_at"),
                "draw_date", b.get("draw_date"), "lottery_schedule_override_ids", b.get("lottery_schedule_override_ids"),
                "lottery_schedule_ids", parents);
    }

    private Map<String, Object> betView(Map<String, Object> b) {
        Map<String, Object> v = betAttributes(b);
        v.put("bet_games", gamesOf(b));
        List<Object> overrides = new ArrayList<>();
        for (Object oid : l(b.get("lottery_schedule_override_ids"))) {
            Map<String, Object> o = get("schedule_overrides", oid);
            overrides.add(map("id", o.get("id"), "name", o.get("name"), "lottery_schedule_id", o.get("lottery_schedule_id"),
                    "max_placing", o.get("max_placing"), "lottery_schedule", scheduleView(get("lottery_schedules", o.get("lottery_schedule_id")))));
        }
        v.put("lottery_schedule_overrides", overrides);
        if ("InstantBet".equals(b.get("kind"))) v.put("results", results(l(instantDraw.getOrDefault("results", List.of()))));
        v.put("prize_releases", releasesOf(b));
        return v;
    }

    private List<Object> gamesOf(Map<String, Object> b) {
        List<Object> games = new ArrayList<>();
        for (int i = 0; i < l(b.get("bet_games")).size(); i++) games.add(gameView(b, i));
        return games;
    }

    private Map<String, Object> gameView(Map<String, Object> b, int i) {
        Map<String, Object> g = new LinkedHashMap<>(m(l(b.get("bet_games")).get(i)));
        for (String k : List.of("min_seca", "max_seca", "min_molhada", "max_molhada")) g.putIfAbsent(k, null);
        Map<String, Object> mo = get("modality_overrides", g.get("modality_override_id"));
        g.put("id", num(b.get("id")) * 100 + i);
        g.put("modality_id", mo.get("modality_id"));
        g.put("modality_override", modalityOverrideView(mo));
        return g;
    }

    private List<Object> releasesOf(Map<String, Object> b) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> rel : t("prize_releases")) if (same(rel.get("bet_id"), b.get("id"))) out.add(releaseView(rel));
        return out;
    }

    private Map<String, Object> releaseView(Map<String, Object> rel) {
        List<Object> prizes = new ArrayList<>();
        for (Map<String, Object> pz : t("prizes")) if (same(pz.get("prize_release_id"), rel.get("id"))) prizes.add(prizeView(pz, false));
        return map("id", rel.get("id"), "value", rel.get("value"), "created_at", rel.get("created_at"),
                "released_at", rel.get("created_at"), "prizes", prizes);
    }

    private Map<String, Object> prizeView(Map<String, Object> pz, boolean withBet) {
        Map<String, Object> b = get("bets", pz.get("bet_id"));
        return map("id", pz.get("id"), "value", pz.get("value"), "status", pz.get("status"), "winning_guess", pz.get("winning_guess"),
                "winning_guess_placing", pz.get("winning_guess_placing"), "released_at", pz.get("released_at"),
                "bet_game", gameView(b, (int) num(pz.get("game"))),
                "bet_lottery_schedule_override", blsoView(b, pz.get("lottery_schedule_override_id"), withBet));
    }

    /** One bet in one schedule (the rows of the sales report and the prizes' schedule). */
    private Map<String, Object> blsoView(Map<String, Object> b, Object oid, boolean withBet) {
        Map<String, Object> o = get("schedule_overrides", oid);
        Map<String, Object> v = map("id", num(b.get("id")) * 100 + l(b.get("lottery_schedule_override_ids")).indexOf(oid), "bet_id", b.get("id"),
                "lottery_schedule_override_id", oid, "lottery_schedule_override", map("id", o.get("id"), "name", o.get("name")));
        if (withBet) v.put("bet", with(betAttributes(b), "bet_games", gamesOf(b)));
        return v;
    }

    private Map<String, Object> collectView(Map<String, Object> c) {
        Map<String, Object> collector = get("collectors", c.get("collector_id"));
        Map<String, Object> res = get("resellers", c.get("reseller_id"));
        int kind = List.of("collect_kind", "delivery_kind", "passing_kind", "", "pix_kind").indexOf(String.valueOf(c.get("kind")));
        return map("id", c.get("id"), "kind", List.of("Recebimento", "Pagamento", "Passagem", "", "Pix").get(Math.max(kind, 0)),
                "kind_integer", kind, "value", c.get("value"), "notes", c.get("notes"), "status", c.get("status"),
                "created_at", c.get("created_at"), "reseller_id", c.get("reseller_id"), "reseller_name", res == null ? "" : res.get("name"),
                "collector", collector == null ? null
                        : map("id", collector.get("id"), "name", collector.get("name"), "access_password", collector.get("access_password")),
                "reseller", res == null ? null : map("id", res.get("id"), "name", res.get("name")));
    }

    // ---------------------------------------------------------------- lookups and helpers

    private List<Map<String, Object>> t(String table) { return db.computeIfAbsent(table, k -> new ArrayList<>()); }

    private Map<String, Object> get(String table, Object id) { return find(table, "id", id); }

    private Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> row : t(table)) if (same(row.get(field), value)) return row;
        return null;
    }

    private Map<String, Object> must(String table, Object id, String detail) {
        Map<String, Object> row = get(table, id);
        if (row == null) throw new Fail(404, detail);
        return row;
    }

    private long nextId(String table) {
        long max = 0;
        for (Map<String, Object> row : table.equals("cash_boxes") ? cashBoxes() : t(table)) max = Math.max(max, num(row.get("id")));
        return max + 1;
    }

    private Object resellerIdOf(Map<String, Object> bet) {
        Map<String, Object> term = bet == null ? null : get("terminals", bet.get("terminal_id"));
        return term == null || "Seller".equals(term.get("owner_type")) ? null : term.get("owner_id");
    }

    private static Object primaryBox(Map<String, Object> res) {
        for (Object b : l(res.getOrDefault("cash_boxes", List.of()))) if ("primary".equals(m(b).get("kind"))) return m(b).get("id");
        return null;
    }

    /** Every reseller's cash boxes, each with its owner_id. */
    private List<Map<String, Object>> cashBoxes() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> res : t("resellers"))
            for (Object b : l(res.getOrDefault("cash_boxes", List.of()))) out.add(with(m(b), "owner_id", res.get("id")));
        return out;
    }

    private Map<String, Object> ownerOfBox(Object box) {
        for (Map<String, Object> b : cashBoxes()) if (same(b.get("id"), box)) return get("resellers", b.get("owner_id"));
        return null;
    }

    /** dd/MM/yyyy (or yyyy-MM-dd) to a date; null when absent or unreadable. */
    static LocalDate day(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            return s.contains("-") ? LocalDate.parse(s.trim().substring(0, 10)) : LocalDate.parse(s.trim().substring(0, 10), DATE);
        } catch (RuntimeException e) { return null; }
    }

    /** The app's "dd/MM/yyyy HH:mm:ss[ -0300]" as local time (the offset it appends is fixed, not real); now when absent. */
    LocalDateTime clock(Object s) {
        try { return LocalDateTime.parse(String.valueOf(s).trim().substring(0, 19), CLOCK); }
        catch (RuntimeException e) { return now(); }
    }

    static boolean between(Object when, LocalDate from, LocalDate to) {
        if (!(when instanceof LocalDateTime)) return false;
        LocalDate d = ((LocalDateTime) when).toLocalDate();
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    static boolean within(Object when, LocalDate[] range) { return between(when, range[0], range[1]); }

    static boolean same(Object a, Object b) { return a != null && b != null && key(a).equals(key(b)); }

    /** Text form of an id: 5, 5.0 and "5" are all "5". */
    static String key(Object o) {
        if (o instanceof Number && ((Number) o).doubleValue() == Math.rint(((Number) o).doubleValue())) return String.valueOf(((Number) o).longValue());
        return String.valueOf(o).trim();
    }

    static long num(Object o) { return Long.parseLong(key(o)); }

    static double dbl(Object o) { return o instanceof Number ? ((Number) o).doubleValue() : o == null ? 0 : Double.parseDouble(String.valueOf(o)); }

    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    @SuppressWarnings("unchecked")
    static Map<String, Object> m(Object o) { return (Map<String, Object>) o; }

    @SuppressWarnings("unchecked")
    static List<Object> l(Object o) { return (List<Object>) o; }

    /** A value the app built with JSONObject.accumulate: a list, or a single value. */
    static List<Object> asList(Object o) { return o instanceof List ? l(o) : Collections.singletonList(o); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    static Map<String, Object> with(Map<String, Object> base, String k, Object v) {
        Map<String, Object> out = new LinkedHashMap<>(base);
        out.put(k, v);
        return out;
    }

    // ---------------------------------------------------------------- files

    private synchronized byte[] logo() throws IOException {
        if (logo == null) {                                        // a small greyscale PNG drawn here
            if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
            BufferedImage img = new BufferedImage(376, 199, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 376, 199);
            g.setColor(Color.BLACK);
            g.fillRect(8, 8, 360, 14);
            g.fillRect(8, 177, 360, 14);
            g.fillOval(138, 45, 100, 100);
            g.setColor(Color.WHITE);
            g.fillOval(163, 70, 50, 50);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            logo = out.toByteArray();
        }
        return logo;
    }

    private static byte[] apk() {                                  // a stand-in payload, not an installable package
        byte[] b = new byte[8192];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + 7);
        b[0] = 'P'; b[1] = 'K'; b[2] = 3; b[3] = 4;
        return b;
    }

    // ---------------------------------------------------------------- JSON

    /** Compact JSON: objects are LinkedHashMaps, arrays ArrayLists, integers Longs, other numbers Doubles. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.space();
            if (j.i != text.length()) throw new IllegalArgumentException("JSON: texto extra na posição " + j.i);
            return v;
        }

        private void space() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') { i++; return map; }
                do {
                    space();
                    String k = string();
                    space();
                    expect(':');
                    map.put(k, value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("JSON: '}' esperado na posição " + (i - 1));
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') { i++; return list; }
                do { list.add(value()); space(); } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("JSON: ']' esperado na posição " + (i - 1));
                return list;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"})
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("JSON: valor inválido na posição " + start);
            return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("JSON: '" + c + "' esperado na posição " + (i - 1));
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);                       // \" \\ \/
                }
            }
            return b.toString();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null) b.append("null");
            else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof Collection) {
                b.append('[');
                boolean first = true;
                for (Object o : (Collection<?>) v) {
                    if (!first) b.append(',');
                    first = false;
                    write(o, b);
                }
                b.append(']');
            } else if (v instanceof Double || v instanceof Float) {
                double d = ((Number) v).doubleValue();
                b.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
            } else if (v instanceof Number || v instanceof Boolean) b.append(v);
            else if (v instanceof LocalDateTime) quote(((LocalDateTime) v).atZone(ZONE).format(ISO), b);
            else quote(v.toString(), b);                           // LocalDate gives yyyy-MM-dd
        }

        /*
         * The app takes any response containing "Erro" for a failure, so inside strings that word
         * is written with an escaped E: the app still reads the same text.
         */
        private static void quote(String s, StringBuilder b) {
            StringBuilder q = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') q.append('\\').append(c);
                else if (c < 0x20) q.append(String.format("\\u%04x", (int) c));
                else q.append(c);
            }
            b.append(q.append('"').toString().replace("Erro", "\\u0045rro"));
        }
    }
}
