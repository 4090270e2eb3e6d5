#!/usr/bin/env python3
"""Stand-in for the shop's server, for running the app against on this machine.

Answers the app's JSON calls (/android/...), WebView pages (/search...,
/product...) and images (/images/..., /uploads/...) from the request and
shop_data.json. What is posted (OTPs, users, orders, invites) is kept in
memory only. Listens on 127.0.0.1 only, HTTP and HTTPS, one thread each.

Usage: python3 shop_server.py [--host 127.0.0.1] [--http-port 80]
           [--https-port 443] [--data PATH] [--log PATH]

TLS files beside this script were made with (run in this folder):
  openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 36500 \
    -subj "/CN=shop.example" \
    -addext "subjectAltName=DNS:shop.example,DNS:shop-api.example,DNS:shopping.example,DNS:store.example,DNS:localhost" \
    -keyout key.pem -out cert.pem
  keytool -importcert -noprompt -storetype PKCS12 -keystore truststore.p12 \
    -storepass changeit -alias shop -file cert.pem
"""

import argparse
import hashlib
import hmac
import html
import json
import os
import secrets
import signal
import ssl
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
SHOP = "http://shop.example"

# Keys each caller reads from a product.
LIST_KEYS = ("id", "image_path", "p_name", "discount_price", "p_qty", "p_color",
             "cat_name", "coupon_code", "offers", "other_details",
             "p_description", "short_desc", "p_size", "vendor_id")
INFO_KEYS = LIST_KEYS + ("p_price", "p_discount")
VENDOR_INFO_KEYS = ("org_name", "mobile", "phone", "addr_line1", "addr_line2",
                    "area", "city", "state", "country", "pincode")
VENDOR_DETAIL_KEYS = ("org_name", "type", "image", "mobile", "phone", "email",
                      "addr_line1", "area", "city", "state", "zip_code",
                      "latitude", "longitude")


class Log:
    def __init__(self, path):
        self.out = open(path, "a", encoding="utf-8") if path else sys.stderr
        self.lock = threading.Lock()

    def __call__(self, text):
        with self.lock:
            self.out.write(text + "\n")
            self.out.flush()


class Shop:
    """The catalogue from the data file, plus what clients post."""

    def __init__(self, path, log):
        with open(path, encoding="utf-8") as f:
            data = json.load(f)
        self.log = log
        self.lock = threading.Lock()
        self.cities = data["cities"]
        self.categories = data["categories"]
        self.vendors = {v["id"]: v for v in data["vendors"]}
        self.home_promotions = data["home_promotions"]
        self.vendor_promotions = data["vendor_promotions"]
        self.flash = data["flash"]
        self.promo_codes = data["promo_codes"]
        self.users = [dict(u) for u in data["users"]]
        self.otps = {}      # email -> (otp, mobile)
        self.orders = []
        self.invites = []
        cat_names = {c["id"]: c["name"] for c in self.categories}
        self.products = []
        for p in data["products"]:
            p = dict(p)
            p["cat_name"] = cat_names.get(p["cat_id"], "")
            p["city"] = self.vendors[p["vendor_id"]]["city"]
            price, off = float(p["p_price"]), float(p["p_discount"])
            p["discount_price"] = str(round(price * (100 - off) / 100))
            self.products.append(p)

    # ---- look-ups ----

    def product(self, pid):
        return next((p for p in self.products if p["id"] == pid), None)

    def user_by_email(self, email):
        email = email.strip().lower()
        return next((u for u in self.users if u["email"].lower() == email), None)

    def vendor_city(self, vid):
        v = self.vendors.get(vid)
        return v["city"] if v else ""

    # ---- product lists ----

    def select(self, q, flash_only=False):
        cat = q.get("cat_id", "")
        city = q.get("city", "").lower()
        vid = q.get("v_id") or q.get("vid") or q.get("vendor_id", "")
        text = q.get("query", "").lower()
        rows = []
        for p in self.products:
            if flash_only and p["flash"] != "1":
                continue
            if cat not in ("", "0") and p["cat_id"] != cat:
                continue
            if city and p["city"].lower() != city:
                continue
            if vid and p["vendor_id"] != vid:
                continue
            if text and not any(text in p[k].lower() for k in
                                ("p_name", "short_desc", "p_description")):
                continue
            rows.append(p)
        return page(sort(rows, q.get("sort_type", "")), q)

    def deals_in(self, locality):
        """Products whose vendor's city or area is named in the locality text."""
        loc = locality.lower()
        rows = []
        for p in self.products:
            v = self.vendors[p["vendor_id"]]
            names = (v["city"].lower(), v["area"].lower())
            if loc and any(n in loc or loc in n for n in names):
                rows.append(p)
        return sort(rows, "today")


def number(text):
    try:
        return float(text)
    except ValueError:
        return 0.0


def sort(rows, how):
    rows = sorted(rows, key=lambda p: int(p["id"]))
    if how == "dhigh":
        return sorted(rows, key=lambda p: -number(p["p_discount"]))
    if how == "dlow":
        return sorted(rows, key=lambda p: number(p["p_discount"]))
    if how == "plow":
        return sorted(rows, key=lambda p: number(p["discount_price"]))
    if how == "phigh":
        return sorted(rows, key=lambda p: -number(p["discount_price"]))
    # "today" and anything else: newest first
    return sorted(rows, key=lambda p: p["date"], reverse=True)


def whole(text, default):
    try:
        return max(int(text), 0)
    except ValueError:
        return default


def page(rows, q):
    start = whole(q.get("start", ""), 0)
    limit = whole(q.get("limit", ""), None)
    return rows[start:] if limit is None else rows[start:start + limit]


def pick(row, keys):
    return {k: row.get(k, "") for k in keys}


# ---- JSON endpoints: each takes (shop, params) and returns a dict ----

def ep_category(shop, q):
    return {"success": 1,
            "category": [pick(c, ("id", "name", "image")) for c in shop.categories]}


def ep_category_name(shop, q):
    return {"category": [{"id": c["id"], "name": c["name"]}
                         for c in shop.categories if c["id"] == q.get("id")]}


def ep_city(shop, q):
    return {"success": 1, "city": [{"city": c} for c in shop.cities]}


def ep_products(shop, q):
    return {"details": [pick(p, LIST_KEYS) for p in shop.select(q)]}


def ep_flash(shop, q):
    return {"flash": [pick(p, LIST_KEYS) for p in shop.select(q, flash_only=True)]}


def ep_flash_status(shop, q):
    return {"flash": [pick(shop.flash, ("flash_status", "flash_image"))]}


def ep_product_info(shop, q):
    p = shop.product(q.get("id", ""))
    if not p:
        return {"success": 0, "message": "No such product"}
    return {"success": 1, "details": pick(p, INFO_KEYS)}


def ep_vendor_info(shop, q):
    """Contact details of the vendor selling product `id`."""
    p = shop.product(q.get("id", ""))
    v = shop.vendors.get(p["vendor_id"]) if p else None
    return {"vendor": [pick(v, VENDOR_INFO_KEYS)] if v else []}


def ep_vendor_details(shop, q):
    v = shop.vendors.get(q.get("id", ""))
    if not v:
        return {"vendor": []}
    row = pick(v, VENDOR_DETAIL_KEYS)
    row["zip_code"] = v["pincode"]
    return {"vendor": [row]}


def ep_home_promotions(shop, q):
    city = q.get("city", "").lower()
    rows = [pick(r, ("vendor_id", "type", "image")) for r in shop.home_promotions
            if not city or shop.vendor_city(r["vendor_id"]).lower() == city]
    if not rows:
        return {"success": 0, "promo": "No promotions in %s yet" % q.get("city")}
    return {"success": 1, "promotion": rows}


def ep_vendor_promotions(shop, q):
    vid = q.get("vid", "")
    rows = [pick(r, ("vendor_id", "image")) for r in shop.vendor_promotions
            if r["vendor_id"] == vid]
    if not rows:
        return {"success": 0, "promo": "This shop has no promotions"}
    return {"success": 1, "promotion": rows}


def ep_login(shop, q):
    email, password = q.get("email", ""), q.get("password", "")
    u = shop.user_by_email(email)
    if not u:
        return {"success": 0, "message": "No account for %s" % email}
    if not hmac.compare_digest(u["password"].encode(), password.encode()):
        return {"success": 0, "message": "Wrong password"}
    return {"success": 1, "user": [{"id": u["id"], "email": u["email"]}]}


def ep_registration_otp(shop, q):
    email = q.get("email", "").strip()
    if "@" not in email:
        return {"success": 0, "message": "Enter a valid email"}
    if shop.user_by_email(email):
        return {"success": 0, "message": "You are already registered with us"}
    otp = "%06d" % secrets.randbelow(10 ** 6)
    with shop.lock:
        shop.otps[email.lower()] = (otp, q.get("mobile", ""))
    shop.log("OTP for %s: %s" % (email, otp))
    return {"success": 1, "message": "OTP sent to %s" % email}


def ep_registration(shop, q):
    email, password = q.get("email", "").strip(), q.get("password", "")
    with shop.lock:
        if shop.user_by_email(email):
            return {"success": 0, "message": "You are already registered with us"}
        sent = shop.otps.get(email.lower())
        if not sent or not hmac.compare_digest(sent[0], q.get("otp", "").strip()):
            return {"success": 0, "message": "Wrong OTP"}
        if not password:
            return {"success": 0, "message": "Enter a password"}
        del shop.otps[email.lower()]
        uid = str(max(int(u["id"]) for u in shop.users) + 1)
        shop.users.append({"id": uid, "email": email, "password": password,
                           "mobile": sent[1]})
    shop.log("registered user %s: %s" % (uid, email))
    return {"success": 1, "message": "Registration successful"}


def ep_forgot_password(shop, q):
    email = q.get("email", "").strip()
    u = shop.user_by_email(email)
    if not u:
        return {"success": 0, "message": "No account found for %s" % email}
    shop.log("password reset mail for %s" % u["email"])
    return {"success": 1, "message": "A password reset mail has been sent to %s" % u["email"]}


def ep_app_promotion(shop, q):
    email, uid = q.get("email", "").strip(), q.get("id", "")
    if "@" not in email:
        return {"success": 0, "message": "Enter a valid email"}
    if not any(u["id"] == uid for u in shop.users):
        return {"success": 0, "message": "Please log in to invite friends"}
    if shop.user_by_email(email):
        return {"success": 0, "message": "%s is already a member" % email}
    with shop.lock:
        if (uid, email.lower()) in shop.invites:
            return {"success": 0, "message": "You have already invited %s" % email}
        shop.invites.append((uid, email.lower()))
    shop.log("invite from user %s to %s" % (uid, email))
    return {"success": 1, "message": "Invitation sent to %s" % email}


def ep_promo(shop, q):
    name = q.get("pname", "").strip().lower()
    code = next((c for c in shop.promo_codes if c["name"].lower() == name), None)
    if not code:
        return {"success": 0, "message": "Invalid promo code %s" % q.get("pname", "")}
    return {"success": 1, "message": "Promo code %s applied" % code["name"],
            "promocode": [{"p_name": code["name"], "percentage": code["percentage"]}]}


ORDER_FIELDS = ("u_title", "addr", "city", "state", "zip", "mob", "email",
                "v_id", "p_id", "user_id", "price", "promo_code")


def ep_save_order(shop, q):
    p = shop.product(q.get("p_id", ""))
    if not p:
        return {"success": 0}
    order = {k: q.get(k, "") for k in ORDER_FIELDS}
    order["v_id"] = p["vendor_id"]
    with shop.lock:
        order["id"] = len(shop.orders) + 1
        shop.orders.append(order)
    shop.log("order %d: product %s for %s at %s, promo code %s" % (
        order["id"], p["id"], order["u_title"], order["price"], order["promo_code"] or "none"))
    return {"success": 1}


API = {
    "category": ep_category,
    "get_category_name": ep_category_name,
    "get_city": ep_city,
    "get_data_categoty_wise": ep_products,
    "get_all_deals": ep_products,
    "get_data_query": ep_products,
    "get_v_products": ep_products,
    "get_flash": ep_flash,
    "get_flash_status": ep_flash_status,
    "getProductInfo": ep_product_info,
    "getVendorInfo": ep_vendor_info,
    "get_vendor_details": ep_vendor_details,
    "get_home_promotions": ep_home_promotions,
    "get_vendor_promotions": ep_vendor_promotions,
    "user_login": ep_login,
    "get_customer_registration_otp": ep_registration_otp,
    "user_registration": ep_registration,
    "user_forgot_password": ep_forgot_password,
    "app_promotion": ep_app_promotion,
    "get_promo": ep_promo,
    "save_order": ep_save_order,
}


# ---- HTML pages for the WebViews ----

def html_page(title, body):
    return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title>"
            "</head><body><h1>%s</h1>%s</body></html>"
            % (html.escape(title), html.escape(title), body))


def deal_list(shop, rows, empty):
    if not rows:
        return "<p>%s</p>" % html.escape(empty)
    items = []
    for p in rows:
        v = shop.vendors[p["vendor_id"]]
        items.append('<li><a href="%s/product/product_details/%s">%s</a> Rs. %s '
                     '(%s%% off) at %s, %s</li>'
                     % (SHOP, p["id"], html.escape(p["p_name"]), p["discount_price"],
                        p["p_discount"], html.escape(v["org_name"]),
                        html.escape(v["city"])))
    return "<ul>%s</ul>" % "".join(items)


def page_area_deals(shop, rest, q):
    locality = unquote(rest).strip()
    return html_page("Deals near " + locality,
                     deal_list(shop, shop.deals_in(locality), "No deals near " + locality))


def page_all_deals(shop, rest, q):
    if rest.strip("/"):
        return None
    return html_page("All deals", deal_list(shop, sort(shop.products, "today"), "No deals"))


def page_vendor(shop, rest, q):
    v = shop.vendors.get(rest.strip("/"))
    if not v:
        return None
    info = "<p>%s, %s, %s %s<br>Mobile: %s, Phone: %s</p>" % tuple(
        html.escape(v[k]) for k in ("addr_line1", "area", "city", "pincode",
                                    "mobile", "phone"))
    rows = shop.select({"v_id": v["id"], "sort_type": "today"})
    return html_page(v["org_name"], info + deal_list(shop, rows, "No products yet"))


def page_search(shop, rest, q):
    if rest.strip("/"):
        return None
    text = q.get("query", "").strip()
    form = ('<form action="%s/search" method="get"><input name="query" value="%s">'
            '<input type="submit" value="Search"></form>' % (SHOP, html.escape(text, True)))
    if text:
        form += deal_list(shop, shop.select({"query": text}), "Nothing found for " + text)
    return html_page("Search deals", form)


def page_product(shop, rest, q):
    p = shop.product(rest.strip("/"))
    if not p:
        return None
    v = shop.vendors[p["vendor_id"]]
    body = ("<p>%s</p><p>Price: Rs. %s, deal: Rs. %s (%s%% off)</p>"
            '<p>Sold by <a href="%s/search/vendor_info/%s">%s</a>, %s</p>'
            % (html.escape(p["p_description"]), p["p_price"], p["discount_price"],
               p["p_discount"], SHOP, v["id"], html.escape(v["org_name"]),
               html.escape(v["city"])))
    return html_page(p["p_name"], body)


# path prefix -> page function(shop, rest of path, params); longest prefix first
PAGES = (
    ("/search/area_deals/", page_area_deals),
    ("/search/search_all_deals", page_all_deals),
    ("/search/vendor_info/", page_vendor),
    ("/product/product_details/", page_product),
    ("/search", page_search),
)


def png(seed, size=64):
    """A solid-colour PNG whose colour comes from a hash of seed."""
    rgb = hashlib.md5(seed.encode()).digest()[:3]
    raw = (b"\x00" + rgb * size) * size

    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data
                + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF))
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    server_version = "ShopStandIn/1.0"
    timeout = 30

    def do_GET(self):
        self.answer()

    def do_POST(self):
        self.answer()

    def params(self):
        parts = urlsplit(self.path)
        q = dict(parse_qsl(parts.query, keep_blank_values=True))
        size = int(self.headers.get("Content-Length") or 0)
        if size:
            body = self.rfile.read(size).decode("utf-8", "replace")
            q.update(parse_qsl(body, keep_blank_values=True))
        # Unset values in the app are sent as "null" or as nothing at all.
        return parts.path, {k: ("" if v.strip() == "null" else v.strip())
                            for k, v in q.items()}

    def answer(self):
        shop = self.server.shop
        path, q = self.params()
        if path.startswith("/android/") and path[9:] in API:
            return self.send(200, "application/json",
                             json.dumps(API[path[9:]](shop, q)))
        if path == "/admin/flash_status":
            # The shop's admin switches the flash sale banner on ("1") or off ("0").
            shop.flash["flash_status"] = q.get("status", "")
            return self.send(200, "application/json", json.dumps({"success": 1}))
        if path.startswith(("/images/", "/uploads/")):
            return self.send(200, "image/png", png(path))
        if path in ("/", ""):
            return self.send(200, "text/html; charset=utf-8",
                             html_page("Online", "<p>The shop is up.</p>"))
        for prefix, fn in PAGES:
            if path == prefix or path.startswith(prefix):
                text = fn(shop, path[len(prefix):], q)
                if text is not None:
                    return self.send(200, "text/html; charset=utf-8", text)
                break
        self.send(404, "text/plain; charset=utf-8", "not found: %s\n" % path)

    def send(self, code, ctype, body):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def log_message(self, fmt, *args):
        host = self.headers.get("Host", "-") if getattr(self, "headers", None) else "-"
        scheme = "https" if self.server.tls else "http"
        self.server.log("%s %s %s %s" % (self.address_string(), scheme, host, fmt % args))


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def __init__(self, addr, shop, log, tls=None):
        self.shop, self.log, self.tls = shop, log, tls
        super().__init__(addr, Handler)

    def finish_request(self, request, client_address):
        if not self.tls:
            return super().finish_request(request, client_address)
        # The TLS handshake runs here, in the request's own thread.
        try:
            request.settimeout(Handler.timeout)
            conn = self.tls.wrap_socket(request, server_side=True)
        except OSError as e:
            self.log("TLS handshake with %s failed: %s" % (client_address[0], e))
            return
        try:
            super().finish_request(conn, client_address)
        finally:
            conn.close()


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the shop's server.")
    ap.add_argument("--host", default="127.0.0.1", choices=["127.0.0.1"])
    ap.add_argument("--http-port", type=int, default=80)
    ap.add_argument("--https-port", type=int, default=443)
    ap.add_argument("--data", default=os.path.join(HERE, "shop_data.json"))
    ap.add_argument("--log")
    args = ap.parse_args()

    log = Log(args.log)
    shop = Shop(args.data, log)
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(os.path.join(HERE, "cert.pem"), os.path.join(HERE, "key.pem"))
    servers = [Server((args.host, args.http_port), shop, log),
               Server((args.host, args.https_port), shop, log, tls)]
    for s in servers:
        threading.Thread(target=s.serve_forever, args=(0.2,), daemon=True).start()

    stop = threading.Event()
    signal.signal(signal.SIGTERM, lambda *a: stop.set())
    signal.signal(signal.SIGINT, lambda *a: stop.set())
    log("ready: http://%s:%d https://%s:%d" % (args.host, args.http_port,
                                               args.host, args.https_port))
    while not stop.wait(0.2):
        pass
    for s in servers:
        s.shutdown()
        s.server_close()
    log("stopped")


if __name__ == "__main__":
    main()
