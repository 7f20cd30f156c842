# Backend stand-in paths of facility and villa booking (jobs 24 and 25), part of server.py's stand-in.
#
# Facilities: lists with a capacity colour, a booking page of this server that the app opens in its
# web view (a free facility is confirmed at once; a priced one waits for the payment gateway, whose
# stand-in never pays), the payment-status paths the app polls, and the member's bookings.
# Villas: lists by dates, details, the availability calendar (seed booked dates, paid bookings and
# other people's live booking sessions are taken), booking sessions with an expiry, guest details,
# and confirm_booking, which stores the booking and a transaction for the payment paths.
#
# State kept on the server's State object (st.booking, made on first use):
#   bookings: id -> {id, kind "facility"|"villa", member_id, guest_user_id, name, facility_id|villa_id,
#                    check_in, check_out (date objects), check_in_time, check_out_time, adult, child,
#                    amount, transaction_ref_no, status "confirmed"|"pending"}
#   sessions: session_id -> {villa_id, start, end, owner, expires}
#   guests:   appUserID -> {full_name, handphone, country_code, email, date_of_birth}
# A priced booking has a transaction of routes_payment (its "booking_id" names the booking); the
# booking counts once a transaction for it is paid. The seed's "villa_session_seconds" sets how
# long a villa booking session holds its nights (15 minutes if absent).

import html
import secrets
import time
from datetime import date, datetime, timedelta

import routes_payment
from server import SG_MOBILE, fail, icon_base64, ok, optional_member, route

VILLA_TRANSACTION_TYPE = 3
ADVANCE_BOOKING_DAYS = 365
MAX_NIGHTS = 7
FACILITY_SLOTS = ("10:00-11:00AM", "03:00-04:00PM", "07:00-08:00PM")
CAPACITY_COLOURS = ((0.5, "#2E7D32"), (0.8, "#EF6C00"), (float("inf"), "#C62828"))


def booking_state(st):
    if not hasattr(st, "booking"):
        st.booking = {"bookings": {}, "sessions": {}, "guests": {}, "next_id": 1}
    return st.booking


def new_id(st):
    b = booking_state(st)
    b["next_id"] += 1
    return b["next_id"] - 1


def parse_day(text):
    """The app sends dd/MM/yyyy; the seed holds yyyy-MM-dd."""
    for fmt in ("%d/%m/%Y", "%Y-%m-%d"):
        try:
            return datetime.strptime(text.strip(), fmt).date()
        except (ValueError, AttributeError):
            pass
    return None


def slash(day):
    return day.strftime("%d/%m/%Y")


def nights_of(start, end):
    return [start + timedelta(days=i) for i in range((end - start).days)]


# ---------------------------------------------------------------------------------------------
# Facilities


def capacity(f):
    cap = f.get("capacity", {})
    ratio = cap.get("current_capacity", 0) / max(1, cap.get("max", 0))
    colour = next(c for limit, c in CAPACITY_COLOURS if ratio < limit)
    return {"max": cap.get("max", 0), "current_capacity": cap.get("current_capacity", 0), "color": colour}


def facility_items(st, rq, keep=lambda f: True):
    clubs = {c["id"]: c["club_house_name"] for c in st.seed.get("clubhouses", [])}
    m = optional_member(st, rq)
    # The booking page is opened in a web view without the app's token: a member's page address
    # carries a ticket of that member instead.
    ticket = f"?ticket={m.setdefault('web_ticket', secrets.token_hex(8))}" if m else ""
    return {"item": [{"id": f["id"], "facility_name": f["facility_name"], "image": f.get("image", ""),
                      "clubhouse_name": clubs.get(f.get("clubhouse_id"), ""), "capacity": capacity(f),
                      "detail": f"{{base}}/booking/facility/{f['id']}{ticket}"}
                     for f in st.seed.get("facilities", []) if keep(f)]}


@route("GET", "/facilities/get_all")
def facilities_get_all(st, rq):
    return ok(facility_items(st, rq))


@route("GET", "/facilities/get_all_categories")
def facilities_get_all_categories(st, rq):
    return ok([{"id": c["id"], "category": c["category"]} for c in st.seed.get("facility_categories", [])])


@route("POST", "/facilities/get_by_filter")
def facilities_get_by_filter(st, rq):
    category, club = rq.text("category_id"), rq.text("clubhouse_id")
    return ok(facility_items(st, rq, lambda f: (not category or str(f.get("category_id")) == category)
                             and (not club or str(f.get("clubhouse_id")) == club)))


def page(title, body):
    text = (f"<!doctype html><html><head><meta charset='utf-8'><title>{html.escape(title)}</title></head>"
            f"<body><h1>{html.escape(title)}</h1>{body}</body></html>")
    return 200, ("text/html; charset=utf-8", text.encode())


def facility(st, fid):
    return next((f for f in st.seed.get("facilities", []) if str(f["id"]) == str(fid)), None)


def ticket_member(st, rq):
    t = rq.text("ticket")
    return next((m for m in st.members.values() if t and m.get("web_ticket") == t), None)


@route("GET", r"/booking/facility/(\d+)")
def facility_booking_page(st, rq, fid):
    f = facility(st, fid)
    if f is None:
        return page("Not found", "<p>No such facility.</p>")
    if ticket_member(st, rq) is None:
        return page(f["facility_name"], "<p>Please log in as a member to book.</p>")
    price = f.get("price", 0)
    links = "".join(
        f"<li><a href='/booking/facility/{fid}/book?ticket={html.escape(rq.text('ticket'))}"
        f"&date={day.isoformat()}&slot={slot}'>Book {slash(day)} {slot}</a></li>"
        for day in (date.today() + timedelta(days=d) for d in (1, 2)) for slot in FACILITY_SLOTS)
    fee = f"${price:.2f} a session" if price else "Free for members"
    return page(f["facility_name"], f"<p>{html.escape(f.get('detail', ''))} {fee}</p><ul>{links}</ul>")


@route("GET", r"/booking/facility/(\d+)/book")
def facility_book(st, rq, fid):
    f, m = facility(st, fid), ticket_member(st, rq)
    day, slot = parse_day(rq.text("date")), rq.text("slot")
    if f is None or m is None or day is None or slot not in FACILITY_SLOTS:
        return page("Booking refused", "<p>This booking link is not valid.</p>")
    cap = f.setdefault("capacity", {})
    if cap.get("current_capacity", 0) >= cap.get("max", 0):
        return page("Booking refused", "<p>This facility is fully booked.</p>")
    bid = new_id(st)
    price = f.get("price", 0)
    ref = ""
    if price:
        txn = routes_payment.new_transaction(st, m, 0, [{"title": f["facility_name"], "content": f"{slash(day)} {slot}"}],
                                             price, f["facility_name"])
        txn["booking_id"], ref = bid, txn["transaction_ref_no"]
    cap["current_capacity"] = cap.get("current_capacity", 0) + 1
    booking_state(st)["bookings"][bid] = {
        "id": bid, "kind": "facility", "facility_id": f["id"], "member_id": m["member_id"],
        "name": f["facility_name"], "check_in": day, "check_out": day, "check_in_time": slot,
        "check_out_time": slot, "amount": price, "transaction_ref_no": ref}
    # The app's web view watches for the status address and opens its status screen there.
    return page("Booking received", f"<p>{html.escape(f['facility_name'])}, {slash(day)} {slot}.</p>"
                f"<a href='/booking/facility_status?action=facility&id={bid}'>See booking status</a>")


@route("GET", "/booking/facility_status")
def facility_status_page(st, rq):
    return page("Booking received", "<p>Checking the status of your booking.</p>")


def paid(st, b):
    return not b.get("transaction_ref_no") or any(
        t.get("paid") for t in st.transactions.values() if t.get("booking_id") == b["id"])


def payment_status(st, bid, kind):
    b = booking_state(st)["bookings"].get(int(bid)) if bid.isdigit() else None
    if b is None or b["kind"] != kind:
        return fail("Booking not found.")
    if not paid(st, b):
        return ok({"status": 1, "status_title": "Payment pending",
                   "status_message": f"We are waiting for the payment of {b['name']}."})
    return ok({"status": 2, "status_title": "Booking confirmed",
               "status_message": f"{b['name']} on {slash(b['check_in'])}, {b['check_in_time']}.",
               "feedback_button_label": "Rate your experience",
               "feedback_button_link": "{base}/web/feedback"})


@route("GET POST", r"/payment/check_facility_paymentstatus/(\w+)")
def check_facility_paymentstatus(st, rq, bid):
    return payment_status(st, bid, "facility")


@route("GET POST", r"/payment/check_saverpass_paymentstatus/(\w+)")
def check_saverpass_paymentstatus(st, rq, bid):
    return payment_status(st, bid, "saver_pass")


def booking_row(b):
    row = {"id": b["id"], "name": b["name"], "type": b["kind"],
           "check_in_date": slash(b["check_in"]), "check_in_time": b["check_in_time"],
           "check_out_date": slash(b["check_out"]), "check_out_time": b["check_out_time"]}
    if b["kind"] == "villa":
        # The reschedule screen reads a villa's dates as dd MMM yyyy.
        row.update(villa_id=b["villa_id"], adult=b["adult"], child=b["child"],
                   transaction_reference=b["transaction_ref_no"], check_in_date=b["check_in"].strftime("%d %b %Y"),
                   check_out_date=b["check_out"].strftime("%d %b %Y"))
    return row


@route("GET", "/Booking/get_my_bookings", auth="member")
def booking_get_my_bookings(st, rq):
    mine = sorted((b for b in booking_state(st)["bookings"].values()
                   if b.get("member_id") == rq.member["member_id"] and paid(st, b)),
                  key=lambda b: b["check_in"])
    today = date.today()
    return ok({"up_coming": [booking_row(b) for b in mine if b["check_out"] >= today],
               "completed": [booking_row(b) for b in mine if b["check_out"] < today]})


# ---------------------------------------------------------------------------------------------
# Villas


def amenities(st):
    # The app decodes amenity icons with android.util.Base64: PNG data drawn from the name.
    return [dict(a, icon=icon_base64(a["name"])) for a in st.seed.get("villa_amenities", [])]


def villa(st, vid):
    return next((v for v in st.seed.get("villas", []) if str(v["id"]) == str(vid)), None)


def night_price(v, day):
    iso, p = day.isoformat(), v.get("prices", {})
    if iso in v.get("super_peak_dates", []):
        return p.get("super_peak", 0)
    if iso in v.get("peak_dates", []):
        return p.get("peak", 0)
    return p.get("weekend", 0) if day.weekday() >= 4 else p.get("weekday", 0)  # Fri and Sat nights


def owner_of(rq, st):
    m = optional_member(st, rq)
    return ("member", m["member_id"]) if m else ("device", rq.text("deviceToken") or rq.text("user_id"))


def live_sessions(st):
    s = booking_state(st)["sessions"]
    for sid in [k for k, v in s.items() if v["expires"] <= time.time()]:
        del s[sid]
    return s


def taken_nights(st, v, owner=None):
    """The nights of villa v no one else may book: seed bookings, paid bookings, outside the free
    ranges, and the nights held by other people's live booking sessions."""
    taken = {parse_day(d) for d in v.get("booked_dates", [])}
    for b in booking_state(st)["bookings"].values():
        if b["kind"] == "villa" and b["villa_id"] == v["id"] and paid(st, b):
            taken.update(nights_of(b["check_in"], b["check_out"]))
    for s in live_sessions(st).values():
        if s["villa_id"] == v["id"] and s["owner"] != owner:
            taken.update(nights_of(s["start"], s["end"]))
    return taken


def free(v, day):
    return any(parse_day(a) <= day <= parse_day(b) for a, b in v.get("free_date_ranges", []))


def available(st, v, start, end, owner=None):
    taken = taken_nights(st, v, owner)
    return all(free(v, d) and d not in taken and d >= date.today() for d in nights_of(start, end))


def stay(rq):
    start = parse_day(rq.text("start_date") or rq.text("check_in") or rq.text("checkin"))
    end = parse_day(rq.text("end_date") or rq.text("check_out") or rq.text("checkout"))
    return (start, end) if start and end and start < end and (end - start).days <= MAX_NIGHTS else (None, None)


def villa_list(st, rq, keep):
    start, end = stay(rq)
    clubs = {c["id"]: c["club_house_name"] for c in st.seed.get("clubhouses", [])}
    groups = {}
    for v in st.seed.get("villas", []):
        if not keep(v) or (start and not available(st, v, start, end)):
            continue
        price = sum(night_price(v, d) for d in nights_of(start, end)) if start else v["prices"]["weekday"]
        groups.setdefault(v.get("clubhouse_id"), []).append(
            {"id": v["id"], "image": v.get("image", ""), "name": v["name"], "price": price,
             "location": v.get("location", ""), "promo": v.get("promo", ""), "amenities": v.get("amenities", [])})
    return ok({"advance_booking": ADVANCE_BOOKING_DAYS, "amenities": amenities(st),
               "items": [{"name": clubs.get(c, ""), "items": items} for c, items in groups.items()]})


@route("GET", "/villas/get_Villa_by_date")
def villas_get_by_date(st, rq):
    return villa_list(st, rq, lambda v: True)


@route("GET", r"/villas/get_by_search/([^/]*)/(\d+)/(\d+)")
def villas_get_by_search(st, rq, query, size, number):
    q = query.lower()
    return villa_list(st, rq, lambda v: q in v["name"].lower() or q in v.get("location", "").lower())


@route("GET", r"/villas/get_by_villa_id/(\w+)")
def villas_get_by_villa_id(st, rq, vid):
    v = villa(st, vid)
    if v is None:
        return fail("Villa not found.")
    club = next((c for c in st.seed.get("clubhouses", []) if c["id"] == v.get("clubhouse_id")), {})
    p = v.get("prices", {})
    return ok({"amenities": amenities(st),
               "item": {"name": v["name"], "price": p.get("weekday", 0), "description": v.get("description", ""),
                        "location": v.get("location", ""), "images": v.get("images", [])},
               "overview": {"amenities": v.get("amenities", [])}, "promo": v.get("promo", ""),
               "faqs": v.get("faqs", ""),
               "contacts": f"<p>{club.get('club_house_name', '')}: {club.get('contact', '')}, {club.get('email', '')}</p>",
               "pricing": "".join(f"<p>{k.replace('_', '-').title()}: ${p[k]:.2f} a night</p>"
                                  for k in ("weekday", "weekend", "peak", "super_peak") if k in p)})


@route("GET", r"/villas/v2/get_calendar/(\w+)")
def villas_get_calendar(st, rq, vid):
    v = villa(st, vid)
    if v is None:
        return fail("Villa not found.")
    taken = taken_nights(st, v, owner_of(rq, st))
    days = [date.today() + timedelta(days=i) for i in range(ADVANCE_BOOKING_DAYS + 1)]
    return ok({"advance_booking": ADVANCE_BOOKING_DAYS,
               "un_available_date": [slash(d) for d in days if d in taken or not free(v, d)],
               "peak": [slash(parse_day(d)) for d in v.get("peak_dates", [])],
               "super_peak": [slash(parse_day(d)) for d in v.get("super_peak_dates", [])]})


@route("POST", r"/villas/get_available_date_by_villa_id/(\w+)")
def villas_get_available_date(st, rq, vid):
    v, start = villa(st, vid), parse_day(rq.text("start_date"))
    if v is None or start is None:
        return fail("Villa or start date not valid.")
    taken, total, nights = taken_nights(st, v, owner_of(rq, st)), 0, []
    for i in range(MAX_NIGHTS):  # night i is start + i; its price is the stay's total up to it
        day = start + timedelta(days=i)
        total += night_price(v, day)
        nights.append({"is_available": free(v, day) and day not in taken and day >= date.today(), "price": total})
    return ok({"nights": nights, "max_guests": v.get("max_guests", 0), "images": v.get("images", [])})


def open_session(st, rq, owner):
    v = villa(st, rq.text("villa_id"))
    start, end = stay(rq)
    if v is None or start is None:
        return fail("Please choose a villa and a stay of 1 to %d nights." % MAX_NIGHTS)
    if not available(st, v, start, end, owner):
        return fail("Some of the nights you chose are not available.")
    sessions = live_sessions(st)
    for sid in [k for k, s in sessions.items() if s["owner"] == owner]:
        del sessions[sid]  # one session a person: a new one replaces the old
    sid = new_id(st)
    sessions[sid] = {"villa_id": v["id"], "start": start, "end": end, "owner": owner,
                     "expires": time.time() + session_seconds(st)}
    return session_answer(sid, sessions[sid])


def session_seconds(st):
    return float(st.seed.get("villa_session_seconds", 15 * 60))


def session_answer(sid, s):
    # The app reads the expiry as local time "MM-dd-yyyy HH:mm:ss".
    return ok({"session_id": sid, "expiry_time": time.strftime("%m-%d-%Y %H:%M:%S", time.localtime(s["expires"]))})


@route("POST", "/villas/create_booking_session", auth="member")
def villas_create_booking_session(st, rq):
    return open_session(st, rq, ("member", rq.member["member_id"]))


@route("POST", "/villas/create_booking_session_forguest")
def villas_create_booking_session_forguest(st, rq):
    if not rq.text("deviceToken"):
        return fail("Cannot create booking session.")
    return open_session(st, rq, ("device", rq.text("deviceToken")))


@route("GET POST", r"/villas/reset_booking_session/(\d+)")
def villas_reset_booking_session(st, rq, sid):
    s = live_sessions(st).get(int(sid))
    if s is None:
        return fail("Your booking session has expired.")
    s["expires"] = time.time() + session_seconds(st)
    return session_answer(int(sid), s)


@route("GET POST", r"/villas/cancel_booking_session/(\d+)")
def villas_cancel_booking_session(st, rq, sid):
    live_sessions(st).pop(int(sid), None)
    return ok(None)


@route("GET", "/villas/get_villa_rules_condition")
def villas_get_villa_rules_condition(st, rq):
    rules = st.seed.get("villa_rules", {})
    return ok({"tnc": {"title": rules.get("title", ""), "description": rules.get("description", "")}})


@route("POST", "/guests/saveGuestInfo")
def guests_save_guest_info(st, rq):
    fields = ("full_name", "handphone", "country_code", "email", "date_of_birth")
    info = {k: rq.text(k) for k in fields}
    if not all(info[k] for k in ("full_name", "handphone", "email", "date_of_birth")):
        return fail("Please fill in your name, mobile number, e-mail and date of birth.")
    uid = new_id(st)
    booking_state(st)["guests"][uid] = info
    return ok({"appUser": {"appUserID": uid, "full_name": info["full_name"]}})


@route("POST", "/villas/confirm_booking")
def villas_confirm_booking(st, rq):
    m = optional_member(st, rq)
    guest = None if m else booking_state(st)["guests"].get(int(rq.text("appUserId") or 0))
    if m is None and guest is None:
        return fail("Please log in or fill in your details first.")
    v = villa(st, rq.text("villa_id"))
    start, end = stay(rq)
    try:
        adult, child = int(rq.text("adult") or 0), int(rq.text("child") or 0)
    except ValueError:
        adult = child = -1
    if v is None or start is None:
        return fail("Please choose a villa and a stay of 1 to %d nights." % MAX_NIGHTS)
    if adult < 1 or child < 0 or adult + child > v.get("max_guests", 0):
        return fail("Guests number must be 1 to %d." % v.get("max_guests", 0))
    sessions = live_sessions(st)
    mine = [k for k, s in sessions.items() if s["villa_id"] == v["id"] and s["start"] == start
            and s["end"] == end and (s["owner"] == ("member", m["member_id"]) if m else s["owner"][0] == "device")]
    if not mine:
        return fail("Your booking session has expired. Please choose your dates again.")
    bid = new_id(st)
    amount = sum(night_price(v, d) for d in nights_of(start, end))
    txn = routes_payment.new_transaction(st, m, VILLA_TRANSACTION_TYPE, [
        {"title": "Villa", "content": v["name"]}, {"title": "Check-in", "content": slash(start)},
        {"title": "Check-out", "content": slash(end)},
        {"title": "Guests", "content": f"{adult} adults, {child} children"}], amount, v["name"])
    txn["booking_id"], ref = bid, txn["transaction_ref_no"]
    booking_state(st)["bookings"][bid] = {
        "id": bid, "kind": "villa", "villa_id": v["id"], "name": v["name"],
        "member_id": m["member_id"] if m else None, "guest_user_id": None if m else int(rq.text("appUserId")),
        "check_in": start, "check_out": end, "check_in_time": "03:00PM", "check_out_time": "11:00AM",
        "adult": adult, "child": child, "amount": amount, "transaction_ref_no": ref}
    return ok({"transaction_reference": ref, "booking_id": bid, "total_amount": amount})


@route("POST", "/otp/request_mobile")
def otp_request_mobile(st, rq):
    # The villa guest's mobile number check (request type 18); /otp/verify checks the code.
    country, mobile = rq.text("country_code", "65") or "65", rq.text("mobile")
    if not (SG_MOBILE.match(mobile) if country == "65" else mobile.isdigit()):
        return fail("Please enter a valid mobile number.")
    return ok({"otp_id": st.new_otp(f"+{country} {mobile}", rq.text("request_type_id") or "18", mobile=mobile)})
