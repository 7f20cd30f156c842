#!/usr/bin/env python3
# Backend stand-in for the club-membership app.
#
# What this is: a small stand-in of the club's backend, used to run and test the app on this
# machine. It is the project's own code, not the real service. All state is kept in memory: it is
# loaded from seed.json at start and every answer is computed from that state and the request.
# Nothing is written back to disk, so a restart starts again from the seed.
#
# Two outside services are NOT rebuilt here and only have plain stand-ins:
#   - billing (payment gateway): a payment is never completed by this server; /payment/complete_payment
#     answers "unpaid" (response_code "007") unless the seed file marks the transaction as paid;
#   - sign-in (Singpass): no real sign-in; /singpass/authorize points at a page of this server that
#     sends the browser straight back with a code and the state, and /singpass/getdetails answers,
#     once per code, the made-up person of seed key singpass_people.
# The SMS/e-mail gateway is replaced by the console: each OTP code is printed on stdout.
#
# Start:  python3 stubs/backend/server.py [--port 18080] [--seed stubs/backend/seed.json] [--access-ttl 3600]
# Python 3 standard library only. Listens on 127.0.0.1 only.
#
# Protocol: JSON request bodies for POST/PUT (form-encoded bodies are accepted too), query strings
# for GET/DELETE. Every API answer is the envelope
#   {"is_success": bool, "response_message": str, "data": ..., "response_code": str}
# Business failures are HTTP 200 with is_success false; missing/unknown/expired tokens on a path
# that needs one are HTTP 401; unknown paths HTTP 404. Paths are a table of handlers (ROUTES).

import argparse
import base64
import json
import math
import re
import secrets
import struct
import sys
import threading
import time
import traceback
import zlib
from html import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, quote, urlsplit

DEFAULT_HOST = "127.0.0.1"  # loopback only: the stand-in is not meant to be reachable from elsewhere
DEFAULT_PORT = 18080
DEFAULT_SEED = Path(__file__).with_name("seed.json")
OTP_TTL_SECONDS = 5 * 60
MAX_BODY_BYTES = 16 * 1024 * 1024
SG_MOBILE = re.compile(r"^[89]\d{7}$")
EMAIL = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")
GUEST_OTP_TYPE = "17"          # villa guest log-in
RESET_OTP_TYPE = "4"           # forgot password
PROFILE_MOBILE_OTP_TYPES = ("7", "12")  # change of mobile number on the profile


# ---------------------------------------------------------------------------------------------
# Envelope helpers


def envelope(success, message, data=None, code=None, **extra):
    body = {"is_success": bool(success), "response_message": message, "data": data,
            "response_code": code if code is not None else ("0" if success else "1")}
    body.update(extra)
    return body


def ok(data=None, **extra):
    return 200, envelope(True, "Success", data, "0", **extra)


def fail(message, code="1", data=None, **extra):
    """A business failure: HTTP 200 with is_success false and a human message."""
    return 200, envelope(False, message, data, code, **extra)


class HttpError(Exception):
    """Ends a request with a non-200 status and the envelope (e.g. 401 Unauthorized)."""

    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def unauthorized():
    return HttpError(401, "Unauthorized")


# ---------------------------------------------------------------------------------------------
# State


class State:
    """Everything the stand-in knows. Handlers run one at a time under self.lock."""

    def __init__(self, seed, access_ttl):
        self.lock = threading.RLock()
        self.seed = seed
        self.access_ttl = access_ttl
        self.members = {m["member_id"]: m for m in seed["members"]}
        for m in self.members.values():
            m.setdefault("device_tokens", [])
        self.transactions = {t["transaction_ref_no"]: t for t in seed.get("transactions", [])}
        self.sessions = {}        # access token -> {member_id, guest, expires, refresh, device_token}
        self.refresh_tokens = {}  # refresh token -> access token it was issued with
        self.otps = {}            # otp_id -> {code, target, request_type, expires, verified, ...}
        self.next_otp_id = 1

    # members ----------------------------------------------------------------------------------
    def member_by_login(self, ident):
        """The log-in field takes the mobile number or the username (usernames case-insensitive)."""
        ident = ident.strip()
        for m in self.members.values():
            if ident == m["mobile_number"] or ident.lower() == m["username"].lower():
                return m
        return None

    def member_by_mobile(self, mobile):
        return next((m for m in self.members.values() if m["mobile_number"] == mobile), None)

    # sessions ---------------------------------------------------------------------------------
    def issue_tokens(self, member_id=None, guest=None, device_token=None):
        access, refresh = secrets.token_hex(32), secrets.token_hex(32)
        self.sessions[access] = {"member_id": member_id, "guest": guest, "refresh": refresh,
                                 "expires": time.time() + self.access_ttl,
                                 "device_token": device_token}
        self.refresh_tokens[refresh] = access
        return {"access_token": access, "refresh_token": refresh}

    def live_session(self, access):
        """The session of an access token, or None when the token is unknown or expired."""
        s = self.sessions.get(access)
        if s is None or s["expires"] <= time.time():
            return None
        return s

    def end_session(self, access):
        s = self.sessions.pop(access, None)
        if s is not None:
            self.refresh_tokens.pop(s["refresh"], None)

    def refresh(self, refresh_token):
        """Swaps a refresh token for a new pair; the old refresh and access tokens stop working."""
        access = self.refresh_tokens.pop(refresh_token, None)
        old = self.sessions.pop(access, None) if access else None
        if old is None:
            return None
        return self.issue_tokens(old["member_id"], old["guest"], old["device_token"])

    # one-time passwords -----------------------------------------------------------------------
    def new_otp(self, target, request_type, **extra):
        otp_id, self.next_otp_id = self.next_otp_id, self.next_otp_id + 1
        code = f"{secrets.randbelow(10 ** 6):06d}"
        self.otps[otp_id] = dict(extra, otp_id=otp_id, code=code, target=target,
                                 request_type=request_type, verified=False,
                                 expires=time.time() + OTP_TTL_SECONDS)
        # The console stands in for the SMS / e-mail gateway.
        print(f"OTP {code} for {target} (otp_id {otp_id}, request type {request_type})", flush=True)
        return otp_id


# ---------------------------------------------------------------------------------------------
# Requests and routing


class Req:
    def __init__(self, method, path, query, body, headers, base):
        self.method, self.path, self.query, self.body = method, path, query, body
        self.headers, self.base = headers, base
        self.session = None  # set by authorize() on paths that need a token
        self.member = None

    def arg(self, name, default=None):
        """A request parameter: from the body first, then from the query string."""
        value = self.body.get(name, self.query.get(name, default))
        return default if value is None else value

    def text(self, name, default=""):
        value = self.arg(name, default)
        return value.strip() if isinstance(value, str) else str(value)

    @property
    def bearer(self):
        header = self.headers.get("Authorization", "")
        scheme, _, token = header.partition(" ")
        return token.strip() if scheme.lower() == "bearer" and token.strip() else None


# Each route: (methods, compiled path pattern, auth, handler). auth is None (open), "member"
# (a member's access token) or "session" (a member's or a villa guest's access token).
ROUTES = []


def route(methods, pattern, auth=None):
    def register(fn):
        ROUTES.append((methods.split(), re.compile("^" + pattern + "/?$"), auth, fn))
        return fn
    return register


def authorize(st, rq, auth):
    s = st.live_session(rq.bearer) if rq.bearer else None
    if s is None or (auth == "member" and s["member_id"] is None):
        raise unauthorized()
    rq.session = s
    rq.member = st.members.get(s["member_id"])
    if auth == "member" and rq.member is None:  # the member was removed since log-in
        raise unauthorized()


def optional_member(st, rq):
    """The member behind the request's token on an open path, or None."""
    s = st.live_session(rq.bearer) if rq.bearer else None
    return st.members.get(s["member_id"]) if s else None


def dispatch(st, rq):
    known_path = False
    for methods, pattern, auth, handler in ROUTES:
        match = pattern.match(rq.path)
        if not match:
            continue
        known_path = True
        if rq.method not in methods:
            continue
        with st.lock:
            if auth:
                authorize(st, rq, auth)
            return handler(st, rq, *match.groups())
    if known_path:
        return 405, envelope(False, "Method not allowed", None, "405")
    return 404, envelope(False, "Not found", None, "404")


# ---------------------------------------------------------------------------------------------
# Log-in and tokens


@route("POST", "/login/mobile")
def login_mobile(st, rq):
    ident, password = rq.text("mobile_number"), str(rq.arg("password", ""))
    if not ident or not password:
        return fail("Mobile number and password are required.")
    m = st.member_by_login(ident)
    if m is None or not secrets.compare_digest(m["password"].encode(), password.encode()):
        return fail("Invalid mobile number or password.")
    return ok(st.issue_tokens(member_id=m["member_id"]))


@route("POST", "/login/refresh_token")
def login_refresh_token(st, rq):
    tokens = st.refresh(rq.text("refresh_token"))
    if tokens is None:
        raise unauthorized()
    return ok(tokens)


# ---------------------------------------------------------------------------------------------
# Banners and device tokens


@route("GET", "/app_banner/get_all")
def banners_get_all(st, rq):
    # Open: the log-in and guest screens ask before anyone is logged in. An optional "type"
    # (or "banner_type_name") parameter keeps only banners of that type, ignoring case.
    wanted = rq.text("type") or rq.text("banner_type_name")
    items = [b for b in st.seed.get("banners", [])
             if not wanted or b["banner_type_name"].lower() == wanted.lower()]
    return ok({"banners": items})


@route("POST", "/notification/new_connected_device", auth="member")
def new_connected_device(st, rq):
    token = rq.text("token")
    if not token or token == "null":
        return fail("Device token is required.")
    if token not in rq.member["device_tokens"]:
        rq.member["device_tokens"].append(token)
    rq.session["device_token"] = token
    return ok({"token": token})


@route("POST", "/notification/revoke_device_token", auth="member")
def revoke_device_token(st, rq):
    # Log-out: forget the device token and end the session of the access token used.
    token = rq.text("token")
    if token in rq.member["device_tokens"]:
        rq.member["device_tokens"].remove(token)
    st.end_session(rq.bearer)
    return ok(None)


# ---------------------------------------------------------------------------------------------
# Profile


def membership_info(m):
    return [{"type": x["type"], "expired_date": x["expired_date"],
             "registration_type": x.get("registration_type", "")} for x in m.get("memberships", [])]


def menu_for(st, m):
    """The drawer menu, with is_visible worked out for this member; m None is a guest, who does not
    see the items kept for some user types ("visible_to") or memberships ("visible_to_memberships")."""
    user_type = m["user_type_desc"] if m else None
    types = {x["type"] for x in m.get("memberships", [])} if m else set()
    menu = []
    for item in st.seed.get("menu_items", []):
        visible = bool(item.get("is_visible", True))
        if "visible_to" in item:
            visible = visible and user_type in item["visible_to"]
        if "visible_to_memberships" in item:
            visible = visible and bool(types & set(item["visible_to_memberships"]))
        menu.append(menu_entry(item, visible))
    return menu


def menu_entry(item, visible):
    # The app decodes "icon" with android.util.Base64 (loadImageBase64), so it is PNG data, not a URL.
    return {"menu_item_id": item["menu_item_id"], "menu_item_name": item["menu_item_name"],
            "icon": icon_base64(item["menu_item_name"]), "is_visible": visible,
            "reference_string": item.get("reference_string", "")}


def profile_of(m):
    ms = m.get("memberships", [])
    first = ms[0] if ms else {}
    profile = dict(m["profile"])
    profile.update(
        member_id=m["member_id"], crm_member_id=m["crm_member_id"],
        handphone=m["mobile_number"], username=m["username"],
        membership_type=first.get("registration_type", ""),
        membership_registration_type=first.get("registration_type", ""),
        membership_expiry_date=first.get("expired_date", "").replace("-", "/"),  # the app reads dd/MM/yyyy
        membership_info=membership_info(m))
    return profile


@route("GET", "/profile/get", auth="member")
def profile_get(st, rq):
    m = rq.member
    relatives = m.get("family_members", []) + m.get("social_members", [])
    return ok({
        "profile": profile_of(m),
        "member_type_desc": m["member_type_desc"],
        "user_type_desc": m["user_type_desc"],
        "email_activated": bool(m["profile"].get("email_verified")),
        "mobile_activated": bool(m["profile"].get("mobile_verified")),
        "family_member": [{"family_member_id": f["family_member_id"], "fullname": f["full_name"],
                           "crm_family_member_id": f["crm_member_id"],
                           "relationship": f["relationship"]} for f in relatives],
        "affiliate_dependent_members": m.get("affiliate_dependent_members", []),
        "menu": menu_for(st, m),
    })


@route("GET", "/common/get_menu_items")
def common_get_menu_items(st, rq):
    # Open: the guest home asks without a token. With a member's token the visibility is that
    # member's, as in /profile/get's menu.
    return ok(menu_for(st, optional_member(st, rq)))


# ---------------------------------------------------------------------------------------------
# Points


def points_balance(st, m):
    program = st.seed.get("points_program", {})
    points = m.get("points", {})
    available = max(0, int(points.get("available", 0)))
    earned = bool(points.get("has_points_earned", available > 0))
    per_dollar = program.get("points_per_dollar") or 100
    dollars = available / per_dollar
    name = program.get("name", "points")
    promo = program.get("promo_text", "") if available else program.get(
        "promo_text_no_points", program.get("promo_text", ""))
    return {
        # Home (PointsBalanceCallback): optInt(landing_available) + " " + landing_text.
        "landing_available": available,
        "landing_text": name,
        # My Points (MyPointsActivity): each shown as the text it is.
        "available": available,
        "dollar_available": f"${dollars:,.2f}",
        "promo_text": promo,
        "has_points_earned": earned,
        "points_name": name,
        "points_per_dollar": per_dollar,
    }


@route("GET", "/profile/get_points_balance", auth="member")
def profile_get_points_balance(st, rq):
    return ok(points_balance(st, rq.member))


# ---------------------------------------------------------------------------------------------
# Home page

MENU_EVENTS_ID, MENU_COURSES_ID = 3, 10  # the menu items whose reference_string the app opens as
                                         # the events and courses cards
HOME_LIST_LIMIT = 10
MONTHS = ("January", "February", "March", "April", "May", "June", "July", "August", "September",
          "October", "November", "December")


def user_location(rq):
    """(lat, lng) from the body's user_location, None when it is absent or empty ({}).
    Raises ValueError when it is present but not a valid pair of coordinates."""
    loc = rq.arg("user_location")
    if isinstance(loc, str):  # a form-encoded body carries the object as JSON text
        loc = json.loads(loc) if loc.strip() else None
    if not loc:
        return None
    if not isinstance(loc, dict):
        raise ValueError("user_location must be an object")
    lat, lng = loc.get("lat"), loc.get("lng")
    if lat in (None, "") and lng in (None, ""):
        return None
    lat, lng = float(lat), float(lng)
    if not (math.isfinite(lat) and math.isfinite(lng) and -90 <= lat <= 90 and -180 <= lng <= 180):
        raise ValueError("coordinates out of range")
    return lat, lng


def distance_km(a, b):
    """Great-circle (Haversine) distance in km, as the app itself measures to the Wi-Fi spots."""
    lat1, lng1, lat2, lng2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = (math.sin((lat2 - lat1) / 2) ** 2
         + math.cos(lat1) * math.cos(lat2) * math.sin((lng2 - lng1) / 2) ** 2)
    return 2 * 6371.0 * math.asin(math.sqrt(min(1.0, h)))


def month_year(dd_mm_yyyy):
    """'31-03-2027' -> 'March 2027' (the home screen parses expiry_date as "MMMM yyyy")."""
    try:
        day, month, year = (int(x) for x in dd_mm_yyyy.split("-"))
        return f"{MONTHS[month - 1]} {year}"
    except (ValueError, IndexError, AttributeError):
        return ""


def home_data(st, where, tiles):
    """The parts of the home page members and guests share. With a location, facilities, villas
    and clubhouses come nearest first, each with its distance in km; without one, in seed order
    and with distance null (the app then hides the distance row)."""
    clubs = {c["id"]: c for c in st.seed.get("clubhouses", [])}

    def km(clubhouse_id):
        club = clubs.get(clubhouse_id)
        if where is None or club is None or "direction" not in club:
            return None
        return round(distance_km(where, (club["direction"]["lat"], club["direction"]["lng"])), 3)

    def nearest_first(rows):
        if where is not None:  # stable sort: equal distances keep seed order; unknown ones last
            rows.sort(key=lambda r: (r["distance"] is None, r["distance"] or 0.0))
        return rows[:HOME_LIST_LIMIT]

    facilities = nearest_first([
        {"id": f["id"], "image": f.get("image", ""), "facility_name": f["facility_name"],
         "distance": km(f.get("clubhouse_id")), "detail": f.get("detail", "")}
        for f in st.seed.get("facilities", [])])
    villas = nearest_first([
        {"id": v["id"], "name": v["name"], "image": v.get("image", ""),
         "location": v.get("location", ""), "distance": km(v.get("clubhouse_id"))}
        for v in st.seed.get("villas", [])])
    club_houses = nearest_first([
        {"id": c["id"], "club_house_name": c["club_house_name"], "image": c.get("image", ""),
         "distance": km(c["id"])}
        for c in clubs.values()])
    bot = st.seed.get("home", {}).get("chat_bot")
    # Without a chat bot in the seed the icon is null, which makes the app hide the chat button.
    chat_bot = ({"icon": icon_base64(bot.get("name", "chat bot")), "url": bot.get("url", "")}
                if bot else {"icon": None, "url": ""})
    return {
        "chat_bot": chat_bot,
        "menu_items": [{"id": t["id"], "menu": t["menu"], "icon": icon_base64(t["menu"])}
                       for t in tiles],
        "facilities": facilities,
        "villa": villas,
        "clubHouses": club_houses,
    }


def located(rq):
    try:
        return user_location(rq), None
    except (ValueError, TypeError):
        return None, fail("Invalid user location: lat and lng must be coordinates.")


@route("PUT", "/homepage/get", auth="member")
def homepage_get(st, rq):
    where, error = located(rq)
    if error:
        return error
    m = rq.member
    token = rq.text("device_token")
    if token and token != "null":  # the app sends its current push token with every home request
        rq.session["device_token"] = token
        if token not in m["device_tokens"]:
            m["device_tokens"].append(token)
    data = home_data(st, where, st.seed.get("home", {}).get("member_tiles", []))
    first = (m.get("memberships") or [{}])[0]
    data["user"] = {"membership": first.get("type", "-"),
                    "expiry_date": month_year(first.get("expired_date", ""))}
    data["notification_icon"] = icon_base64("Notifications")
    return ok(data)


@route("POST", "/homepage/get_by_guest")
def homepage_get_by_guest(st, rq):
    # Open: the guest home has no token. Events and courses are the web pages of the drawer's
    # Events and Courses items.
    where, error = located(rq)
    if error:
        return error
    data = home_data(st, where, st.seed.get("home", {}).get("guest_tiles", []))
    refs = {i["menu_item_id"]: i.get("reference_string", "") for i in st.seed.get("menu_items", [])}
    data["events"] = refs.get(MENU_EVENTS_ID, "")
    data["courses"] = refs.get(MENU_COURSES_ID, "")
    return ok(data)


@route("GET", "/homepage/get_wifi_ssid_items", auth="member")
def homepage_get_wifi_ssid_items(st, rq):
    # The app offers the network of the nearest item whose radius (metres) holds the user.
    return ok([{"ssid": w["ssid"], "password": w["password"], "directionlat": w["directionlat"],
                "directionlong": w["directionlong"], "radius": int(w["radius"])}
               for w in st.seed.get("wifi_ssid_items", [])])


# ---------------------------------------------------------------------------------------------
# One-time passwords


@route("POST", "/otp/request")
def otp_request(st, rq):
    country, mobile = rq.text("country_code", "65") or "65", rq.text("mobile_number")
    request_type = rq.text("request_type_id")
    if not request_type:
        return fail("request_type_id is required.")
    if not (SG_MOBILE.match(mobile) if country == "65" else re.match(r"^\d{6,15}$", mobile)):
        return fail("Please enter a valid mobile number.")
    if request_type == RESET_OTP_TYPE and st.member_by_mobile(mobile) is None:
        return fail("This mobile number is not registered.")
    requester = optional_member(st, rq)
    owner = st.member_by_mobile(mobile)
    if request_type in PROFILE_MOBILE_OTP_TYPES and owner is not None and owner is not requester:
        return fail("This mobile number is already in use.")
    otp_id = st.new_otp(f"+{country} {mobile}", request_type, mobile=mobile, country_code=country,
                        email=rq.text("email"),
                        member_id=requester["member_id"] if requester else None)
    return ok({"otp_id": otp_id})


@route("POST", "/otp/request_email")
def otp_request_email(st, rq):
    email, request_type = rq.text("email"), rq.text("request_type_id")
    if not request_type:
        return fail("request_type_id is required.")
    if not EMAIL.match(email):
        return fail("Please enter a valid email address.")
    requester = optional_member(st, rq)
    otp_id = st.new_otp(email, request_type, email=email,
                        member_id=requester["member_id"] if requester else None)
    return ok({"otp_id": otp_id})


def find_otp(st, rq, requester):
    """The OTP named by otp_id; without an otp_id, the newest unverified one of the requester."""
    raw = rq.text("otp_id")
    if raw:
        try:
            return st.otps.get(int(raw))
        except ValueError:
            return None
    if requester is None:
        return None
    mine = [o for o in st.otps.values()
            if o.get("member_id") == requester["member_id"] and not o["verified"]]
    return max(mine, key=lambda o: o["otp_id"]) if mine else None


def villa_guest(st, mobile, email):
    """The villa guest (seed "villa_guests") with this mobile number and e-mail, or None."""
    return next((g for g in st.seed.get("villa_guests", []) if g["mobile_number"] == mobile
                 and g["email"].lower() == (email or "").strip().lower()), None)


@route("POST", "/otp/verify")
def otp_verify(st, rq):
    code = rq.text("otp") or rq.text("otp_code")
    requester = optional_member(st, rq)
    record = find_otp(st, rq, requester)
    request_type = rq.text("request_type_id")
    if (record is None or record["verified"] or not code
            or (request_type and request_type != record["request_type"])
            or not secrets.compare_digest(record["code"].encode(), code.encode())):
        return fail("Invalid OTP. Please try again.")
    if record["expires"] <= time.time():
        return fail("Invalid OTP. The code has expired, please request a new one.")
    if record["request_type"] == GUEST_OTP_TYPE and not villa_guest(st, record.get("mobile"), record.get("email")):
        return fail("No villa booking is shared with these contact details.")
    record["verified"] = True
    data = {"otp_id": record["otp_id"], "verified": True}
    if record["request_type"] == GUEST_OTP_TYPE:
        # A villa guest: no member account, a short guest session instead.
        guest = {"mobile": record.get("mobile", ""), "email": record.get("email", "")}
        data.update(st.issue_tokens(guest=guest, device_token=rq.text("device_token") or None))
    elif record["request_type"] in PROFILE_MOBILE_OTP_TYPES and requester is not None \
            and record.get("member_id") == requester["member_id"] and record.get("mobile"):
        requester["mobile_number"] = record["mobile"]
        requester["profile"]["mobile_verified"] = True
    return ok(data)


# ---------------------------------------------------------------------------------------------
# Payment gateway and Singpass: plain stand-ins (these outside services are not rebuilt here)


@route("POST", "/payment/complete_payment")
def payment_complete(st, rq):
    # Billing stand-in: nothing here can take a payment, so every transaction stays unpaid
    # unless the seed file lists it with "paid": true. The app reads the transaction reference
    # back from response_message when response_code is "007", and shows the "error" text.
    ref = rq.text("transaction_ref_no")
    txn = st.transactions.get(ref)
    if txn is None or not txn.get("paid"):
        return 200, envelope(False, ref, None, "007", error="Payment has not been completed.")
    data = {"transaction_ref_no": ref, "status": "paid"}
    if txn.get("login_member_id") in st.members:  # e.g. a paid registration logs the new member in
        data.update(st.issue_tokens(member_id=txn["login_member_id"]))
    return ok(data)


@route("GET", "/singpass/authorize")
def singpass_authorize(st, rq):
    # Sign-in stand-in: no real sign-in. The URL opens this server's own page, which sends the
    # browser straight back to the redirect address with a code and the state, as Singpass does
    # once the person consents.
    return ok({"auth_url": f"{rq.base}/singpass/standin?state={secrets.token_hex(8)}"})


@route("GET", "/singpass/standin")
def singpass_page(st, rq):
    # The code stands for the seed's first singpass_people entry; /singpass/getdetails takes it once.
    code = secrets.token_hex(16)
    st.__dict__.setdefault("singpass_codes", {})[code] = rq.text("state")
    back = escape(f"{rq.base}/singpass/redirect?code={code}&state={quote(rq.text('state'))}")
    status, (ctype, page) = html_page("Singpass stand-in", "Signed in. Returning to the app.")
    page = page.replace(b"</head>", f"<meta http-equiv='refresh' content='0; url={back}'></head>".encode())
    page = page.replace(b"</body>", f"<p><a href='{back}'>Continue</a></p></body>".encode())
    return status, (ctype, page)


@route("GET", "/singpass/redirect")
def singpass_redirect(st, rq):
    return html_page("Singpass stand-in", "Retrieving your details.")


@route("POST", "/singpass/getdetails")
def singpass_getdetails(st, rq):
    state = st.__dict__.setdefault("singpass_codes", {}).pop(rq.text("authcode"), None)
    if state is None or state != rq.text("state"):
        return fail("The Singpass sign-in has expired. Please try again.")
    return ok(st.seed["singpass_people"][0])


# ---------------------------------------------------------------------------------------------
# Plain files for the app's image and web views (not API paths; no envelope)


def png_bytes(seed_text, width=64, height=28):
    """A small one-colour PNG; the colour follows the name so different images differ."""
    rgb = (zlib.crc32(seed_text.encode()) & 0xFFFFFF).to_bytes(3, "big")
    rows = b"".join(b"\x00" + rgb * width for _ in range(height))

    def chunk(kind, payload):
        return (struct.pack(">I", len(payload)) + kind + payload
                + struct.pack(">I", zlib.crc32(kind + payload) & 0xFFFFFFFF))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def icon_base64(name, size=48):
    """A small square PNG drawn from the name, base64-encoded, for the fields the app decodes with
    android.util.Base64 (menu icons, home tiles, chat bot, notification bell)."""
    return base64.b64encode(png_bytes(name, size, size)).decode("ascii")


def html_page(title, text):
    page = (f"<!doctype html><html><head><meta charset='utf-8'><title>{escape(title)}</title></head>"
            f"<body><h1>{escape(title)}</h1><p>{escape(text)}</p></body></html>")
    return 200, ("text/html; charset=utf-8", page.encode())


@route("GET", r"/files/([A-Za-z0-9._-]+)")
def files(st, rq, name):
    return 200, ("image/png", png_bytes(name))


@route("GET", r"/web/([A-Za-z0-9._-]+)")
def web_page(st, rq, name):
    return html_page(name.replace("-", " ").title(), f"Stand-in web page '{name}' of the local backend.")


# ---------------------------------------------------------------------------------------------
# The paths of each further area of the app live in routes_*.py beside this file; importing one
# adds its handlers to ROUTES (they import route, ok, fail, ... from this module as "server").

sys.modules.setdefault("server", sys.modules[__name__])
for _routes in sorted(Path(__file__).parent.glob("routes_*.py")):
    __import__(_routes.stem)


# ---------------------------------------------------------------------------------------------
# HTTP layer


HOST_HEADER = re.compile(r"^[A-Za-z0-9.\-]+(:\d{1,5})?$|^\[[0-9A-Fa-f:.]+\](:\d{1,5})?$")


class Handler(BaseHTTPRequestHandler):
    server_version = "BackendStandIn/1.0"
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.serve("GET")

    def do_POST(self):
        self.serve("POST")

    def do_PUT(self):
        self.serve("PUT")

    def do_DELETE(self):
        self.serve("DELETE")

    def log_message(self, fmt, *args):  # one line per request is printed by serve() instead
        pass

    def base_url(self):
        """The address the client used (so an emulator's alias works), for '{base}' in the seed."""
        host = self.headers.get("Host", "")
        if not HOST_HEADER.match(host):
            host = "%s:%d" % self.server.server_address[:2]
        return "http://" + host

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        if length > MAX_BODY_BYTES:
            raise HttpError(413, "Request body too large")
        raw = self.rfile.read(length) if length > 0 else b""
        if not raw.strip():
            return {}
        ctype = self.headers.get("Content-Type", "")
        try:
            if "application/x-www-form-urlencoded" in ctype:
                return {k: v[-1] for k, v in parse_qs(raw.decode(), keep_blank_values=True).items()}
            body = json.loads(raw.decode("utf-8"))
        except (ValueError, UnicodeDecodeError):
            raise HttpError(400, "Request body is not valid JSON")
        if not isinstance(body, dict):
            raise HttpError(400, "Request body must be a JSON object")
        return body

    def serve(self, method):
        parts = urlsplit(self.path)
        base = self.base_url()
        try:
            query = {k: v[-1] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
            rq = Req(method, parts.path, query, self.read_body(), self.headers, base)
            status, payload = dispatch(self.server.state, rq)
        except HttpError as e:
            status, payload = e.status, envelope(False, e.message, None, str(e.status))
        except Exception:  # a bug in a handler: answer 500 and keep serving
            traceback.print_exc()
            status, payload = 500, envelope(False, "Internal server error", None, "500")
        if isinstance(payload, tuple):
            ctype, data = payload
        else:
            ctype = "application/json; charset=utf-8"
            data = json.dumps(payload, ensure_ascii=False).replace("{base}", base).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        print(f"{method} {parts.path} -> {status}", flush=True)


# ---------------------------------------------------------------------------------------------
# Start-up


def load_seed(path):
    with open(path, encoding="utf-8") as f:
        seed = json.load(f)
    seen = set()
    for m in seed.get("members", []):
        for key in ("member_id", "crm_member_id", "mobile_number", "username", "password", "profile"):
            if key not in m:
                sys.exit(f"seed: member {m.get('member_id')} has no {key}")
        if not SG_MOBILE.match(m["mobile_number"]):
            sys.exit(f"seed: member {m['member_id']} mobile must be 8 digits starting 8 or 9")
        for key in (m["mobile_number"], m["username"].lower()):
            if key in seen:
                sys.exit(f"seed: mobile number or username {key} is used twice")
            seen.add(key)
    return seed


def main(argv=None):
    parser = argparse.ArgumentParser(description="Local stand-in of the club's backend.")
    parser.add_argument("--port", type=int, default=DEFAULT_PORT, help="0 picks a free port")
    parser.add_argument("--seed", default=str(DEFAULT_SEED), help="seed state (JSON)")
    parser.add_argument("--access-ttl", type=float, default=3600,
                        help="access token lifetime in seconds")
    args = parser.parse_args(argv)

    state = State(load_seed(args.seed), args.access_ttl)
    server = ThreadingHTTPServer((DEFAULT_HOST, args.port), Handler)
    server.daemon_threads = True
    server.state = state
    host, port = server.server_address[:2]
    print(f"backend stand-in listening on http://{host}:{port}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
