// Stand-in for the shop's REST server (the /abpro/ API of SystemApi), seeded from stubs/server/seed.json.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;

import javax.imageio.ImageIO;

public class ShopServer {

    static class Cat { long id, parent; String name; }
    static class Vendor { long id; String name; }
    static class Tab { long cat; String title; }
    static class Size { long id; String value; int aviable = 1; transient Product p; }
    static class Product {
        long id, cat, vendor; String name, desc = ""; int cost, color, mat, mark, lux, active = 1, status = 1;
        List<String> sizes, na; transient List<Size> sz = new ArrayList<>();
    }
    static class User {
        String email, password, name = "", phone = "", pay = "", guest_password, vk_token, ok_token;
        int type; long vendor; List<String> options; boolean oauth_vk, oauth_ok; Map<String, String> form;
        transient Session s;
    }
    static class Session {
        String key, token; transient User user; int type = -1; long vendor; int bonus; Map<String, String> form;
        Map<Long, Integer> cart = new LinkedHashMap<>(); Set<String> qr = new HashSet<>();
    }
    static class Item { long p; int s, n, c; }
    static class Order { long id; String user, token, dt; int status, summ; List<Item> items; Map<String, String> form; }
    static class Pack { long order; String track, tax, status, weight; JsonArray events; }
    static class Qr { int cls, bonus; String value; }
    static class Seed {
        String phone, ok_key; long vk_app, ok_app; int page_size; List<Integer> size_grid;
        List<String> colors, materials, statuses; List<Cat> cats; List<Tab> tabs; List<Vendor> vendors;
        List<Product> products; List<User> users; List<Session> sessions; List<Order> orders; List<Pack> packages;
        JsonArray transport, reviews; List<Qr> qr;
    }
    static class Req { Map<String, String> p = new HashMap<>(); String host; }
    interface H { Object run(Req q) throws Exception; }
    /** An option filter of get_filter: its id in the `o` string, title, the values a product has, and their labels. */
    static class F {
        long id; String name; Function<Product, List<Integer>> values; Function<Integer, String> label;
        F(long id, String name, Function<Product, List<Integer>> values, Function<Integer, String> label) {
            this.id = id; this.name = name; this.values = values; this.label = label;
        }
    }

    static final int[] RGB = {0xcccccc, 0xffeedd, 0x85d6ff, 0xffff00, 0x009900, 0x663300, 0xff0000, 0xff6600,
            0xffffff, 0xff00bb, 0x666666, 0x3333ff, 0x9900cc, 0x000000};
    static final String[] DELIVERY = {"Курьер", "Почта России", "Транспортная компания"};
    /** get_info_order key, send_order part */
    static final String[][] FORM = {{"ord_name", "name"}, {"phone", "phone"}, {"email", "email"}, {"address", "address"},
            {"org_name", "org_name"}, {"contact", "contact_name"}, {"inn", "org_inn"}, {"kpp", "org_kpp"},
            {"us_fam", "user_family"}, {"us_otch", "user_otch"}, {"addr_index", "index"}, {"doc_num", "passport_serial"},
            {"deli_start", "delivery_begin"}, {"deli_end", "delivery_end"}, {"like_pay", "pay_type"},
            {"like_delivery", "delivery_type"}, {"us_type", "user_type"}, {"like_tk", "transport_id"}};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, H> routes = new HashMap<>();
    private final Map<String, Session> byKey = new HashMap<>(), byToken = new HashMap<>();
    private final Map<Long, Product> products = new LinkedHashMap<>();
    private final Map<Long, Size> sizes = new HashMap<>();
    private final Map<Long, Cat> cats = new LinkedHashMap<>();
    private final Map<String, String> devices = new HashMap<>(), pushes = new HashMap<>();
    private final List<Map<String, String>> questions = new ArrayList<>(), invites = new ArrayList<>();
    private final List<F> filters;
    private final Seed seed;
    private HttpServer server;

    public static ShopServer start(int port) throws IOException {
        ShopServer s = new ShopServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    ShopServer() throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("shopserver.seed", "stubs/server/seed.json")), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(r, Seed.class);
        }
        for (Cat c : seed.cats) cats.put(c.id, c);
        for (Product p : seed.products) {
            products.put(p.id, p);
            for (String v : p.sizes) addSize(p, v, p.na != null && p.na.contains(v) ? 0 : 1);
        }
        for (User u : seed.users) if (u.options == null) u.options = new ArrayList<>();
        for (Session s : seed.sessions) { byKey.put(s.key, s); byToken.put(s.token, s); }
        for (Order o : seed.orders) {
            for (Item i : o.items) i.c = products.get(i.p).cost;
            o.summ = total(o);
        }
        filters = Arrays.asList(
                new F(2, "Цвет", p -> Collections.singletonList(p.color), String::valueOf),
                new F(3, "Материал", p -> Collections.singletonList(p.mat), v -> seed.materials.get(v - 1)),
                new F(4, "Размер", this::numericSizes, String::valueOf));
        routes();
    }

    private void addSize(Product p, String value, int aviable) {
        Size z = new Size();
        z.id = p.id * 100 + p.sz.size() + 1; z.value = value; z.aviable = aviable; z.p = p;
        p.sz.add(z);
        sizes.put(z.id, z);
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            Req q = new Req();
            q.host = ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/g1/") || path.startsWith("/g2/")) {
                out = image(path);
                type = "image/png";
            } else {
                parseQuery(ex.getRequestURI().getRawQuery(), q.p);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("multipart/form-data"))
                    parseMultipart(ex.getRequestBody().readAllBytes(), ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), q.p);
                else if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
                    parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q.p);
                H h = path.startsWith("/abpro/") ? routes.get(path.substring(7)) : null;
                out = gson.toJson(h == null ? no(2, "Неизвестный метод " + path) : h.run(q)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = gson.toJson(no(2, "Ошибка сервера: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static void parseQuery(String raw, Map<String, String> p) {
        if (raw == null) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Each part's text; one pair of JSON quotes around a value is dropped. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (name.equals(head)) continue;
            String v = new String(part.substring(h + 4).replaceAll("\r\n$", "").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            p.put(name, v);
        }
    }

    /** A small solid PNG in the product's colour, for /g1/<id>_<n>.png and /g2/<id>_<n>.png. */
    private byte[] image(String path) throws IOException {
        Product p = products.get(num(path.replaceAll(".*/(\\d+).*", "$1")));
        BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) for (int y = 0; y < 80; y++) img.setRGB(x, y, RGB[p == null ? 0 : p.color]);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    // ---- helpers ----

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> r = m("status", true, "code", 0, "message", "");
        r.putAll(m(kv));
        return r;
    }

    private static Map<String, Object> no(int code, String message) {
        return m("status", false, "code", code, "message", message);
    }

    private static final Map<String, Object> NOSESSION = no(1, "Сессия не найдена, войдите заново");

    private static long num(String s) {
        try { return Long.parseLong(s.trim()); } catch (Exception e) { return 0; }
    }

    private static long n(Req q, String name) { return num(q.p.get(name)); }
    private static String s(Req q, String name) { return q.p.getOrDefault(name, ""); }
    private static String digits(String s) { return s.replaceAll("\\D", ""); }
    private Session tok(Req q) { return byToken.get(q.p.get("token")); }
    private Session key(Req q) { return byKey.get(q.p.get("key")); }

    private User user(String email) {
        for (User u : seed.users) if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    private Session create(User u, int type, long vendor, String key) {
        Session s = new Session();
        s.user = u; s.type = type; s.vendor = vendor;
        s.key = key != null ? key : "S" + UUID.randomUUID().toString().replace("-", "");
        s.token = "C" + UUID.randomUUID().toString().replace("-", "");
        byKey.put(s.key, s);
        byToken.put(s.token, s);
        return s;
    }

    // ---- catalog helpers ----

    /** Products the session may see: a vendor's token sees only that vendor's showcase. */
    private List<Product> scope(Session s, long cat) {
        List<Product> r = new ArrayList<>();
        for (Product p : products.values())
            if ((s == null || s.vendor == 0 || p.vendor == s.vendor) && (cat == 0 || p.cat == cat || cats.get(p.cat).parent == cat))
                r.add(p);
        return r;
    }

    private String img(Req q, Product p, int i) {
        return "http://" + q.host + "/g2/" + p.id + "_" + i + ".png";
    }

    private Map<String, Object> card(Req q, Product p) {
        return m("id", p.id, "name", p.name, "cost", p.cost, "img_small", img(q, p, 1), "img_med", img(q, p, 1),
                "active", p.active, "mark", p.mark, "lux", p.lux);
    }

    private List<Object> page(Req q, List<Product> l) {
        List<Object> r = new ArrayList<>();
        int from = (int) Math.max(0, n(q, "page") - 1) * seed.page_size;
        for (int i = from; i < l.size() && i < from + seed.page_size; i++) r.add(card(q, l.get(i)));
        return r;
    }

    private List<Integer> numericSizes(Product p) {
        List<Integer> r = new ArrayList<>();
        for (Size z : p.sz) if (z.aviable == 1 && z.value.matches("\\d+")) r.add(Integer.parseInt(z.value));
        return r;
    }

    /** `o` is "_<id>-<value>.<id>-<value>_." per filter; values of one filter are OR-ed, filters AND-ed. */
    private static Map<Long, Set<Integer>> parseO(String o) {
        Map<Long, Set<Integer>> r = new HashMap<>();
        if (o != null) for (String t : o.split("[_.]"))
            if (t.matches("\\d+-\\d+")) r.computeIfAbsent(num(t.split("-")[0]), k -> new HashSet<>()).add((int) num(t.split("-")[1]));
        return r;
    }

    private boolean match(Product p, Map<Long, Set<Integer>> o, long min, long max) {
        for (F f : filters)
            if (o.containsKey(f.id) && Collections.disjoint(f.values.apply(p), o.get(f.id))) return false;
        return (min <= 0 || p.cost >= min) && (max <= 0 || p.cost <= max);
    }

    private List<Product> matching(Req q, long min, long max) {
        Map<Long, Set<Integer>> o = parseO(q.p.get("o"));
        List<Product> r = new ArrayList<>();
        for (Product p : scope(tok(q), n(q, "cat"))) if (match(p, o, min, max)) r.add(p);
        return r;
    }

    private Map<String, Object> catEntity(Cat c, Session s) {
        List<Product> l = scope(s, c.id);
        return m("cat_id", c.id, "cat_name", c.name, "prod_cnt", l.size(),
                "lux", l.stream().filter(p -> p.lux == 1).count(), "news", l.stream().filter(p -> p.mark == 1).count());
    }

    private Map<String, Object> treeEntity(Cat c, Session s) {
        Map<String, Object> e = catEntity(c, s);
        return m("id", c.id, "name", c.name, "count", e.get("prod_cnt"), "lux", e.get("lux"), "news", e.get("news"),
                "level", c.parent == 0 ? 0 : 1, "parent", c.parent);
    }

    private List<Object> sizeList(Product p, Session s) {
        List<Object> r = new ArrayList<>();
        for (Size z : p.sz)
            r.add(m("id", z.id, "aviable", z.aviable, "value", z.value, "count", s == null ? 0 : s.cart.getOrDefault(z.id, 0), "cost", p.cost));
        return r;
    }

    // ---- cart and order helpers ----

    private void add(Session s, long size, int d) {
        int c = s.cart.getOrDefault(size, 0) + d;
        if (c > 0) s.cart.put(size, c); else s.cart.remove(size);
    }

    private int count(Session s) {
        int c = 0;
        for (int v : s.cart.values()) c += v;
        return c;
    }

    private int cost(Session s) {
        int c = 0;
        for (Map.Entry<Long, Integer> e : s.cart.entrySet()) c += sizes.get(e.getKey()).p.cost * e.getValue();
        return c;
    }

    private Object cupon(Session s) { return s.bonus > 0 ? m("bonus", s.bonus) : null; }

    /** The sum to pay: the bonus comes off only while the result stays non-negative, as the app counts it. */
    private int toPay(Session s) { return cost(s) - s.bonus >= 0 ? cost(s) - s.bonus : cost(s); }

    private Map<String, Object> buy(Session s, Product p) {
        return ok("product", m("id", p.id, "name", p.name, "cost", p.cost, "sizes", sizeList(p, s)),
                "global_count", count(s), "global_cost", cost(s), "total", String.valueOf(toPay(s)), "cupon", cupon(s));
    }

    private Map<String, Object> line(Req q, Product p, long priceId, int cost, int count, String note) {
        return m("id", p.id, "price_id", priceId, "name", p.name, "img", img(q, p, 1), "cost", cost, "count", count, "note", note);
    }

    private static int total(Order o) {
        int c = 0;
        for (Item i : o.items) c += i.c * i.n;
        return c;
    }

    private boolean mine(Session s, Order o) {
        return s.user != null ? s.user.email.equals(o.user) : s.token.equals(o.token);
    }

    /** A seller also sees the orders that hold products of the seller's showcase. */
    private boolean sees(Session s, Order o) {
        if (mine(s, o)) return true;
        for (Item i : o.items) if (s.type == 1 && products.get(i.p).vendor == s.vendor) return true;
        return false;
    }

    private Order order(Session s, long id) {
        for (Order o : seed.orders) if (o.id == id && sees(s, o)) return o;
        return null;
    }

    private Map<String, Object> orders(Session s, boolean incoming) {
        List<Object> l = new ArrayList<>();
        for (Order o : seed.orders)
            if (incoming ? sees(s, o) : mine(s, o))
                l.add(0, m("id", o.id, "dt", o.dt, "cnt", o.items.stream().mapToInt(i -> i.n).sum(), "cost", o.summ,
                        "status", o.status, "summ", o.summ, "ord_status", seed.statuses.get(o.status),
                        "pay_status", o.status == 1 || o.status == 6 ? 0 : 1));
        return ok("list", l);
    }

    private Map<String, String> form(Session s) {
        Map<String, String> f = s.user != null ? s.user.form : s.form;
        return f != null ? f : new HashMap<>();
    }

    private interface SH { Object run(Req q, Session s) throws Exception; }

    /** A route that needs a known catalog token. */
    private void onTok(String path, SH h) {
        routes.put(path, q -> tok(q) == null ? NOSESSION : h.run(q, tok(q)));
    }

    /** A route that needs a known super key. */
    private void onKey(String path, SH h) {
        routes.put(path, q -> key(q) == null ? NOSESSION : h.run(q, key(q)));
    }

    /** A route that needs the super key of a signed-in user. */
    private void onUser(String path, SH h) {
        routes.put(path, q -> key(q) == null || key(q).user == null ? NOSESSION : h.run(q, key(q)));
    }

    private void routes() {
        // ---- sessions and account ----
        routes.put("check_keys", q -> {
            Session s = byToken.get(q.p.get("catalog_key"));
            if (s != null && s.type < 0) {
                // a guest keeps the token (and cart) but gets a new super key, so the app keeps it a guest
                s.key = "S" + UUID.randomUUID().toString().replace("-", "");
                byKey.put(s.key, s);
            } else if (s == null || !s.key.equals(q.p.get("super_key"))) {
                s = create(null, -1, 0, null);
            }
            return ok("super_key", s.key, "catalog_key", s.token, "phone", seed.phone);
        });
        routes.put("auth", q -> {
            User u = user(q.p.get("login"));
            Session s;
            if (u != null && u.password.equals(q.p.get("password"))) {
                if (u.s == null) u.s = create(u, u.type, u.vendor, null);
                s = u.s;
                byKey.put(s.key, s);
            } else if (u != null && u.guest_password != null && u.guest_password.equals(q.p.get("password"))) {
                s = create(null, 2, u.vendor, null); // a guest of the seller's showcase
            } else {
                return no(2, "Неверный логин или пароль");
            }
            return ok("key", s.key, "token", s.token, "type", s.type, "options", u.options);
        });
        routes.put("register", q -> {
            if (s(q, "email").isEmpty() || s(q, "password").isEmpty()) return no(2, "Заполните email и пароль");
            if (user(s(q, "email")) != null) return no(2, "Пользователь с таким email уже зарегистрирован");
            User u = new User();
            u.email = s(q, "email").trim(); u.password = s(q, "password"); u.name = s(q, "name"); u.phone = digits(s(q, "phone"));
            u.options = new ArrayList<>();
            seed.users.add(u);
            return ok();
        });
        routes.put("password", q -> user(q.p.get("email")) == null
                ? no(2, "Пользователь с таким email не найден")
                : ok("message", "Письмо для смены пароля отправлено на " + s(q, "email")));
        onUser("user/get", (q, s) -> ok("user", m("name", s.user.name, "phone", s.user.phone, "pay", s.user.pay,
                "email", s.user.email, "oauth_vk", s.user.oauth_vk, "oauth_ok", s.user.oauth_ok)));
        onUser("user/change_name", (q, s) -> { s.user.name = s(q, "name"); return ok(); });
        onUser("user/change_phone", (q, s) -> { s.user.phone = digits(s(q, "phone")); return ok(); });
        onUser("user/change_pay_score", (q, s) -> { s.user.pay = s(q, "score"); return ok(); });
        onUser("user/change_pass", (q, s) -> {
            if (!s.user.password.equals(q.p.get("old_pass"))) return no(2, "Неверный старый пароль");
            s.user.password = s(q, "new_pass");
            return ok();
        });
        routes.put("update-device", q -> { devices.put(s(q, "key"), s(q, "guid") + " " + s(q, "token")); return ok(); });
        routes.put("push-status", q -> { pushes.put(s(q, "guid"), s(q, "status")); return ok(); });
        routes.put("oauth/get-vk-app", q -> ok("app_id", seed.vk_app, "app_key", ""));
        routes.put("oauth/get-ok-app", q -> ok("app_id", seed.ok_app, "app_key", seed.ok_key));
        onUser("oauth/vk-token", (q, s) -> {
            if (s(q, "oauth_token").isEmpty()) return no(2, "Нет токена ВКонтакте");
            s.user.vk_token = s(q, "oauth_token"); s.user.oauth_vk = true;
            return ok();
        });
        onUser("oauth/ok-token", (q, s) -> {
            if (s(q, "oauth_token").isEmpty()) return no(2, "Нет токена Одноклассников");
            s.user.ok_token = s(q, "oauth_token"); s.user.oauth_ok = true;
            return ok();
        });

        // ---- catalog ----
        routes.put("guest_index", q -> ok("list", seed.tabs));
        routes.put("get_tab_products", q -> ok("list", page(q, scope(tok(q), n(q, "cat")))));
        routes.put("products_list", q -> {
            List<Object> l = new ArrayList<>();
            for (Product p : scope(tok(q), n(q, "cat"))) l.add(card(q, p));
            return ok("list", l);
        });
        routes.put("cats_list", q -> {
            List<Object> l = new ArrayList<>();
            for (Cat c : cats.values()) if (c.parent != 0 && !scope(tok(q), c.id).isEmpty()) l.add(catEntity(c, tok(q)));
            return ok("list", l);
        });
        routes.put("cat_catalog", q -> {
            List<Object> l = new ArrayList<>();
            for (Cat c : cats.values()) if (c.parent == n(q, "cat") && !scope(tok(q), c.id).isEmpty()) l.add(catEntity(c, tok(q)));
            return ok("list", l);
        });
        routes.put("get_tree_by_catalog", q -> {
            List<Object> l = new ArrayList<>();
            for (Cat c : cats.values())
                if (n(q, "cat") == 0 || c.id == n(q, "cat") || c.parent == n(q, "cat")) l.add(treeEntity(c, tok(q)));
            return ok("list", l);
        });
        routes.put("cat_prods_catalog", q -> {
            String[] cost = s(q, "cost").split("-");
            List<Product> l = matching(q, num(cost[0]), cost.length > 1 ? num(cost[1]) : 0);
            if (s(q, "sort").equals("cost_asc")) l.sort(Comparator.comparingInt(p -> p.cost));
            if (s(q, "sort").equals("cost_desc")) l.sort(Comparator.comparingInt(p -> -p.cost));
            Map<String, String> params = new HashMap<>();
            if (q.p.get("o") != null) params.put("o", q.p.get("o"));
            if (cost.length > 1) { params.put("cost_min", cost[0]); params.put("cost_max", cost[1]); }
            return ok("list", page(q, l), "params", params);
        });
        routes.put("get_filter_count", q -> ok("count", matching(q, n(q, "min_cost"), n(q, "max_cost")).size()));
        routes.put("get_filter", q -> {
            Map<Long, Set<Integer>> o = parseO(q.p.get("o"));
            List<Product> all = scope(tok(q), n(q, "cat"));
            List<Object> list = new ArrayList<>();
            for (F f : filters) {
                TreeMap<Integer, Integer> counts = new TreeMap<>();
                for (Product p : all) for (int v : f.values.apply(p)) counts.merge(v, 1, Integer::sum);
                List<Object> opts = new ArrayList<>();
                for (Map.Entry<Integer, Integer> e : counts.entrySet())
                    opts.add(m("name", f.label.apply(e.getKey()), "selected", o.getOrDefault(f.id, Collections.emptySet()).contains(e.getKey()),
                            "value", e.getKey(), "id", 0, "count", e.getValue()));
                if (!opts.isEmpty()) list.add(m("id", f.id, "type", 1, "name", f.name, "options", opts));
            }
            int min = all.stream().mapToInt(p -> p.cost).min().orElse(0), max = all.stream().mapToInt(p -> p.cost).max().orElse(0);
            list.add(m("id", 1, "type", 2, "name", "Цена", "options", new ArrayList<>(), "cost_min", n(q, "min_cost"),
                    "cost_max", n(q, "max_cost"), "cost_min_orig", min, "cost_max_orig", max > min ? max : min + 100));
            return ok("list", list, "count", matching(q, n(q, "min_cost"), n(q, "max_cost")).size());
        });
        routes.put("product", q -> {
            Product p = products.get(n(q, "product"));
            if (p == null) return no(2, "Товар не найден");
            Map<String, Object> r = card(q, p);
            r.putAll(m("art", "A-" + p.id, "status", p.status, "mini_desc", p.desc,
                    "images", Arrays.asList(img(q, p, 1), img(q, p, 2)), "sizes", sizeList(p, tok(q)),
                    "opts", new ArrayList<>(Arrays.asList(m("id", 1, "name", "Материал", "value", seed.materials.get(p.mat - 1)),
                            m("id", 2, "name", "Цвет", "value", seed.colors.get(p.color)),
                            m("id", 3, "name", "Поставщик", "value", vendor(p.vendor) == null ? "" : vendor(p.vendor).name)))));
            return ok("product", r);
        });

        // ---- seller ----
        onTok("get_sizes", (q, s) -> {
            Product p = products.get(n(q, "product"));
            if (p == null) return no(2, "Товар не найден");
            TreeSet<Integer> all = new TreeSet<>(seed.size_grid);
            for (Size z : p.sz) if (z.value.matches("\\d+")) all.add(Integer.parseInt(z.value));
            return ok("sizes", new ArrayList<>(all), "aviable", numericSizes(p));
        });
        onTok("set_sizes", (q, s) -> {
            Product p = products.get(n(q, "product"));
            if (s.type != 1 || p == null) return no(2, "Изменять товар может только продавец");
            Set<String> on = new HashSet<>(Arrays.asList(s(q, "sizes").split(",")));
            for (Size z : p.sz) if (z.value.matches("\\d+")) { z.aviable = on.contains(z.value) ? 1 : 0; on.remove(z.value); }
            for (String v : new TreeSet<>(on)) if (v.matches("\\d+")) addSize(p, v, 1);
            return ok();
        });
        onTok("product_status", (q, s) -> {
            Product p = products.get(n(q, "product"));
            if (s.type != 1 || p == null) return no(2, "Изменять товар может только продавец");
            p.status = (int) n(q, "status");
            return ok();
        });

        // ---- cart ----
        for (String op : new String[]{"add", "del", "clear"})
            onTok("buy_product_" + op, (q, s) -> {
                Size z = sizes.get(n(q, "size"));
                if (z == null) return no(2, "Размер не найден");
                if (op.equals("add") && (z.aviable != 1 || z.p.active != 1)) return no(2, "Этого размера нет в наличии");
                add(s, z.id, op.equals("add") ? 1 : op.equals("del") ? -1 : -s.cart.getOrDefault(z.id, 0));
                return buy(s, z.p);
            });
        for (String op : new String[]{"plus_one", "minus_one", "clear_all", "info"})
            onTok("buy_product_" + op, (q, s) -> {
                Product p = products.get(n(q, "product"));
                if (p == null) return no(2, "Товар не найден");
                if (op.equals("plus_one") && p.active != 1) return no(2, "Товар снят с продажи");
                for (Size z : p.sz) {
                    if (op.equals("plus_one") && z.aviable == 1) add(s, z.id, 1);
                    if (op.equals("minus_one") && s.cart.containsKey(z.id)) add(s, z.id, -1);
                    if (op.equals("clear_all")) s.cart.remove(z.id);
                }
                return buy(s, p);
            });
        onTok("get_sizes_product_buy", (q, s) -> {
            Product p = products.get(n(q, "product"));
            if (p == null) return no(2, "Товар не найден");
            List<Object> l = new ArrayList<>();
            for (Size z : p.sz) l.add(m("id", z.id, "count", s.cart.getOrDefault(z.id, 0)));
            return ok("list", l);
        });
        onTok("cart_info_detail", (q, s) -> {
            List<Object> l = new ArrayList<>();
            for (Map.Entry<Long, Integer> e : s.cart.entrySet()) {
                Size z = sizes.get(e.getKey());
                l.add(line(q, z.p, z.id, z.p.cost, e.getValue(), "Размер: " + z.value));
            }
            return ok("list", l, "global_count", count(s), "global_cost", cost(s), "cupon", cupon(s));
        });
        onTok("cart_info", (q, s) -> {
            Map<Product, Integer> per = new LinkedHashMap<>();
            Map<Product, List<String>> notes = new HashMap<>();
            for (Map.Entry<Long, Integer> e : s.cart.entrySet()) {
                Size z = sizes.get(e.getKey());
                per.merge(z.p, e.getValue(), Integer::sum);
                notes.computeIfAbsent(z.p, k -> new ArrayList<>()).add(z.value + " × " + e.getValue());
            }
            List<Object> l = new ArrayList<>();
            for (Map.Entry<Product, Integer> e : per.entrySet())
                l.add(line(q, e.getKey(), e.getKey().id, e.getKey().cost, e.getValue(), "Размер: " + String.join(", ", notes.get(e.getKey()))));
            return ok("list", l, "global_count", count(s), "global_cost", cost(s), "cupon", cupon(s));
        });
        onTok("cart_change_count", (q, s) -> {
            long id = n(q, "price");
            int c = (int) n(q, "count");
            if (sizes.containsKey(id)) {
                add(s, id, c - s.cart.getOrDefault(id, 0));
            } else if (products.containsKey(id)) { // a row of the plain cart: one product
                List<Long> in = new ArrayList<>();
                for (Size z : products.get(id).sz) if (s.cart.containsKey(z.id)) in.add(z.id);
                if (c > 0 && in.size() != 1) return no(2, "У товара несколько размеров: измените количество в подробном виде корзины");
                for (long z : in) s.cart.remove(z);
                if (c > 0) s.cart.put(in.get(0), c);
            } else {
                return no(2, "Строка корзины не найдена");
            }
            return ok("global_count", count(s), "global_cost", cost(s));
        });
        onTok("cart_total", (q, s) -> ok("count", count(s), "cost", cost(s), "cupon", cupon(s)));
        onTok("is_can_order", (q, s) -> s.cart.isEmpty() ? no(2, "Корзина пуста. Добавьте товары, чтобы оформить заказ.") : ok());

        // ---- orders ----
        onKey("get_info_order", (q, s) -> {
            Map<String, String> info = new LinkedHashMap<>();
            for (String[] k : FORM) if (form(s).containsKey(k[1])) info.put(k[0], form(s).get(k[1]));
            return ok("cost", String.valueOf(toPay(s)), "transport", seed.transport, "info", info);
        });
        onKey("send_order", (q, s) -> {
            if (s(q, "name").trim().isEmpty()) return no(2, "Введите имя");
            if (!digits(s(q, "phone")).matches("7\\d{10}")) return no(2, "Введите корректный номер телефона");
            if (!s(q, "email").contains("@")) return no(2, "Введите корректный email");
            if (s(q, "address").trim().isEmpty()) return no(2, "Заполните адрес доставки");
            if (!s(q, "delivery_type").matches("[012]")) return no(2, "Выберите способ доставки");
            boolean tk = false;
            for (JsonElement t : seed.transport) tk |= t.getAsJsonObject().get("id").getAsLong() == n(q, "transport_id");
            if (s(q, "delivery_type").equals("2") && !tk) return no(2, "Выберите транспортную компанию");
            if (s.cart.isEmpty()) return no(2, "Корзина пуста");
            Order o = new Order();
            o.id = seed.orders.stream().mapToLong(x -> x.id).max().orElse(1000) + 1;
            o.user = s.user != null ? s.user.email : null;
            o.token = s.token;
            o.dt = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
            o.status = 1;
            o.items = new ArrayList<>();
            for (Map.Entry<Long, Integer> e : s.cart.entrySet()) {
                Item i = new Item();
                Size z = sizes.get(e.getKey());
                i.p = z.p.id; i.s = z.p.sz.indexOf(z); i.n = e.getValue(); i.c = z.p.cost;
                o.items.add(i);
            }
            o.summ = toPay(s);
            if (o.summ < total(o)) s.bonus = 0;
            o.form = new HashMap<>(q.p);
            o.form.remove("key");
            o.form.put("phone", digits(s(q, "phone")));
            if (s.user != null) s.user.form = o.form; else s.form = o.form;
            seed.orders.add(o);
            s.cart.clear();
            return ok("order", o.id);
        });
        onTok("get_my_orders", (q, s) -> orders(s, false));
        onTok("get_orders", (q, s) -> orders(s, true));
        onTok("order_detail", (q, s) -> {
            Order o = order(s, n(q, "order"));
            if (o == null) return no(2, "Заказ не найден");
            Map<String, String> f = o.form != null ? o.form : new HashMap<>();
            List<Object> info = new ArrayList<>(Arrays.asList(m("name", "Заказ №" + o.id),
                    m("name", "Статус", "value", seed.statuses.get(o.status)),
                    m("name", "Сумма", "value", "<b>" + o.summ + " руб</b>"),
                    m("name", "Дата", "value", o.dt),
                    m("name", "Товаров", "value", o.items.stream().mapToInt(i -> i.n).sum() + " шт.")));
            if (f.containsKey("delivery_type")) info.add(m("name", "Доставка", "value", DELIVERY[(int) num(f.get("delivery_type"))]));
            for (String[] k : new String[][]{{"name", "Получатель"}, {"phone", "Телефон"}, {"email", "Email"}, {"address", "Адрес"}, {"comment", "Комментарий"}})
                if (!f.getOrDefault(k[0], "").isEmpty()) info.add(m("name", k[1], "value", (k[0].equals("phone") ? "+" : "") + f.get(k[0])));
            List<Object> prods = new ArrayList<>();
            for (Item i : o.items) {
                Size z = products.get(i.p).sz.get(i.s);
                prods.add(line(q, z.p, z.id, i.c, i.n, "Размер: " + z.value));
            }
            return ok("list_info", info, "list_prods", prods);
        });
        onTok("get_wait_orders", (q, s) -> {
            List<Object> l = new ArrayList<>();
            for (Order o : seed.orders)
                if (mine(s, o) && o.status == 1) {
                    List<String> prods = new ArrayList<>();
                    for (Item i : o.items) prods.add(products.get(i.p).name + " (" + products.get(i.p).sz.get(i.s).value + ") x" + i.n);
                    l.add(m("order_id", o.id, "prods", String.join(", ", prods), "summ", String.valueOf(o.summ)));
                }
            return ok("order", m("title", l.isEmpty() ? "" : "У вас есть неоплаченные заказы", "list", l));
        });
        onTok("cancel_wait_order", (q, s) -> {
            for (Order o : seed.orders)
                if (o.id == n(q, "order_id") && mine(s, o) && o.status == 1) { o.status = 6; return ok(); }
            return no(2, "Неоплаченный заказ не найден");
        });
        onTok("get_my_packages", (q, s) -> {
            List<Object> l = new ArrayList<>();
            for (Pack k : seed.packages)
                if (order(s, k.order) != null && mine(s, order(s, k.order)))
                    l.add(m("order_id", String.valueOf(k.order), "track_id", k.track, "ttn", k.track, "deliverytax", k.tax,
                            "status", k.status, "weight", k.weight));
            return ok("list", l);
        });
        onTok("package_detail", (q, s) -> {
            for (Pack k : seed.packages)
                if (k.track.equals(q.p.get("track_id")) && order(s, k.order) != null) return ok("list", k.events);
            return no(2, "Посылка не найдена");
        });

        // ---- other ----
        // a session with no account (guest, showcase guest) has no vendors of its own
        onKey("get_vendors", (q, s) -> ok("list", s.user == null ? new ArrayList<>() : seed.vendors));
        onKey("get_vendor_token", (q, s) -> {
            Vendor v = vendor(n(q, "vendor"));
            if (v == null) return no(2, "Поставщик не найден");
            Session t = null;
            for (Session x : byToken.values()) if (x.key.equals(s.key) && x.vendor == v.id && x.type == 2) t = x;
            if (t == null) t = create(s.user, 2, v.id, s.key);
            byKey.put(s.key, t);
            return ok("token", t.token, "login", v.name);
        });
        // the app sends the super key as `token` here
        routes.put("get_reviews", q -> byKey.get(q.p.get("token")) == null ? NOSESSION : ok("list", seed.reviews));
        routes.put("request", q -> {
            if (s(q, "text").trim().isEmpty()) return no(2, "Введите текст вопроса");
            Map<String, String> r = new HashMap<>(q.p);
            questions.add(r);
            return ok("message", "Спасибо! Мы ответим вам в ближайшее время.");
        });
        onTok("guest_password", (q, s) -> s.user == null || s.user.guest_password == null
                ? no(2, "Гостевой пароль есть только у витрины продавца")
                : ok("login", s.user.email, "password", s.user.guest_password));
        onTok("agent_invite", (q, s) -> {
            if (s.type != 3) return no(2, "Приглашать клиентов могут только агенты");
            String phone = digits(s(q, "phone"));
            if (!phone.matches("7\\d{10}")) return no(2, "Введите номер телефона полностью");
            String code = String.valueOf(100000 + new Random().nextInt(900000));
            invites.add(new HashMap<>(Map.of("phone", phone, "role", s(q, "role"), "code", code, "by", s.token)));
            return ok("text", "Здравствуйте! Вас приглашают в оптовый магазин «Садовод».<br>Ваш номер: +" + phone
                    + "<br>Код приглашения: " + code + "<br>Телефон магазина: +" + seed.phone);
        });
        onTok("qr_code_event", (q, s) -> {
            for (Qr c : seed.qr)
                if (c.cls == n(q, "class") && c.value.equals(q.p.get("value"))) {
                    if (!s.qr.add(c.value)) return m("status", false, "message", "Этот код уже использован");
                    s.bonus += c.bonus;
                    return m("status", true, "message", "Бонус начислен!", "bonus", "+" + c.bonus + " руб. к следующему заказу");
                }
            return m("status", false, "message", "Код не распознан");
        });
    }

    private Vendor vendor(long id) {
        for (Vendor v : seed.vendors) if (v.id == id) return v;
        return null;
    }
}
