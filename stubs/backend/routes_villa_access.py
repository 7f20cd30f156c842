# Backend stand-in paths of villa check-in, access and shared access (jobs 27, 28) and of the
# villa booking's reschedule (job 26), part of server.py's stand-in.
#
# Villa bookings are those of routes_booking (st.booking["bookings"]); the seed's "villa_bookings"
# adds paid ones there on first use (under their own ids), dated by day offsets from today
# (check_in_offset, nights).
# A booking can be checked in on the days of its stay, by the villa's id keyed in or by the id of
# its clubhouse (the code of the clubhouse's QR); after check-in the door, pool and gym paths
# answer. State on st.villa_access: checked_in (booking ids), guests (booking id -> shared-access
# guests), gym_used (booking id -> redemptions).
# A villa guest (routes_guest's log-in, seed "villa_guests") has a list of their own: the bookings
# shared with them and their own. Their token reaches those bookings: a booking's status says
# whether it is checked in, and each serves only the door, pool and gym access that it has.
# A reschedule opens a routes_payment transaction for the price difference of the new nights
# (nothing when they cost less); once it is paid (a zero total is settled by make_payment) the
# booking moves to the new dates.

import base64
import re
from datetime import date, timedelta

import routes_booking
import routes_payment
from routes_booking import available, booking_state, night_price, nights_of, paid, slash, villa
from server import fail, ok, png_bytes, route, villa_guest

GYM_REDEMPTIONS = 2
EMAIL = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")


def access_state(st):
    if not hasattr(st, "villa_access"):
        st.villa_access = {"checked_in": set(), "guests": {}, "gym_used": {}}
        b = booking_state(st)
        for s in st.seed.get("villa_bookings", []):
            v, bid = villa(st, s["villa_id"]), s["id"]
            start = date.today() + timedelta(days=s["check_in_offset"])
            b["bookings"][bid] = {
                "id": bid, "kind": "villa", "member_id": s["member_id"], "guest_user_id": None,
                "name": v["name"], "villa_id": v["id"], "check_in": start,
                "check_out": start + timedelta(days=s["nights"]), "check_in_time": "03:00 PM",
                "check_out_time": "11:00 AM", "adult": s.get("adult", 2), "child": 0,
                "amount": sum(night_price(v, d) for d in nights_of(start, start + timedelta(days=s["nights"]))),
                "transaction_ref_no": "", "status": "confirmed"}
    return st.villa_access


def seeded_booking_state(st, _plain=routes_booking.booking_state):
    """routes_booking's state with the seed's villa bookings in it (My bookings lists them)."""
    b = _plain(st)
    access_state(st)
    return b


routes_booking.booking_state = seeded_booking_state


def guest_stays(st, rq):
    """The villa bookings of the villa guest of this session, or None when it is no listed guest's:
    those shared with the guest and the guest's own (isShared 0). A booking dated by day offsets
    from today (check_in_offset, nights) is dated as the seed's "villa_bookings" are. Kept on the
    state from first use, so that the check-in of an own booking (status 1) stays."""
    guest = rq.session.get("guest") or {}
    g = villa_guest(st, guest.get("mobile"), guest.get("email"))
    if g is None:
        return None
    if not hasattr(st, "guest_stays"):
        st.guest_stays = {}
    if g["mobile_number"] not in st.guest_stays:
        stays = []
        for b in g.get("bookings", []):
            if "check_in_offset" in b:
                start = date.today() + timedelta(days=b["check_in_offset"])
                end = start + timedelta(days=b["nights"])
            else:
                start, end = date.fromisoformat(b["check_in"]), date.fromisoformat(b["check_out"])
            stays.append(dict(b, check_in=start, check_out=end, guest=g, check_in_time="3:00 PM",
                              check_out_time="12:00 PM", name=villa(st, b["villa_id"])["name"]))
        st.guest_stays[g["mobile_number"]] = stays
    return st.guest_stays[g["mobile_number"]]


def my_villa_booking(st, rq, bid):
    access_state(st)
    if rq.session["member_id"] is None:  # a villa guest
        return next((b for b in guest_stays(st, rq) or [] if str(b["id"]) == str(bid)), None)
    b = booking_state(st)["bookings"].get(int(bid)) if str(bid).isdigit() else None
    if b is None or b["kind"] != "villa" or b["member_id"] != rq.session["member_id"] or not paid(st, b):
        return None
    return b


def is_checked_in(st, b):
    return b.get("status") == 1 if "guest" in b else b["id"] in access_state(st)["checked_in"]


def may(b, access):
    """Whether the booking has this access ("door", "pool", "gym"); a member's has each."""
    return b.get(f"has_{access}_access", 1) == 1


def staying(b):
    return b["check_in"] <= date.today() < b["check_out"]


def day_month(d):
    return d.strftime("%d %b %Y")


def villa_map(b):
    return f"{{base}}/pdf/villa-{b['villa_id']}-map.pdf"


def checkin_row(st, b):
    status = 1 if is_checked_in(st, b) else 0 if staying(b) else 2
    v = villa(st, b["villa_id"])
    return {"id": b["id"], "name": b["name"], "check_in_date": day_month(b["check_in"]),
            "check_in_time": b["check_in_time"], "check_out_date": day_month(b["check_out"]),
            "check_out_time": b["check_out_time"], "villamap_pdf": villa_map(b),
            "status": status, "has_door_access": int(may(b, "door")),
            "has_pool_access": int(may(b, "pool") and bool(v.get("pool"))),
            "has_gym_access": int(may(b, "gym") and bool(v.get("gym"))), "isShared": b.get("isShared", 0)}


@route("GET", "/villa_access/get_villa_checkin_list", auth="member")
def get_villa_checkin_list(st, rq):
    access_state(st)
    mine = sorted((b for b in booking_state(st)["bookings"].values() if b["kind"] == "villa"
                   and b["member_id"] == rq.member["member_id"] and paid(st, b)), key=lambda b: b["check_in"])
    return ok({"up_comming": [checkin_row(st, b) for b in mine if b["check_out"] > date.today()],
               "completed": [checkin_row(st, b) for b in mine if b["check_out"] <= date.today()]})


@route("GET", "/villa_access/get_villa_checkin_list_guest_V2", auth="session")
def villa_checkin_list_guest(st, rq):
    stays = guest_stays(st, rq)
    if stays is None:
        return fail("No villa booking is shared with these contact details.")
    rows = [(b, checkin_row(st, b)) for b in sorted(stays, key=lambda b: b["check_in"])]
    return ok({"completed": [r for b, r in rows if b["check_out"] < date.today()],
               "up_coming": [r for b, r in rows if b["check_out"] >= date.today()]})


def pending_today(st, rq, bid, keep):
    access_state(st)
    b = my_villa_booking(st, rq, bid)
    if b is None or not staying(b) or is_checked_in(st, b) or not keep(villa(st, b["villa_id"])):
        return fail("No booking to check in today at this villa.")
    v, m = villa(st, b["villa_id"]), rq.member or {
        "profile": {"full_name": b["guest"]["full_name"], "email": b["guest"]["email"]},
        "mobile_number": b["guest"]["mobile_number"]}
    club = next((c for c in st.seed.get("clubhouses", []) if c["id"] == v.get("clubhouse_id")), {})
    return ok({"booking_id": b["id"], "villa_category_name": v.get("category", v["name"]),
               "deposit_amount": v.get("deposit", 0), "villa_branch": club.get("club_house_name", ""),
               "villa_name": v["name"], "check_in": f"{day_month(b['check_in'])}, {b['check_in_time']}",
               "check_out": f"{day_month(b['check_out'])}, {b['check_out_time']}",
               "member_name": m["profile"]["full_name"], "member_contact": m["mobile_number"],
               "member_email": m["profile"]["email"], "inventory_tnc": v.get("inventory_tnc", ""),
               "inventory_description": v.get("inventory_description", ""),
               "inventory_pdf": "{base}/pdf/inventory.pdf", "deposit_enabled": v.get("deposit", 0) > 0,
               "images": v.get("images", [])})


@route("GET", r"/villa_access/get_today_pending_villa_booking_by_villa_id/([^/]+)/(\d+)", auth="session")
def pending_by_villa_id(st, rq, vid, bid):
    return pending_today(st, rq, bid, lambda v: str(v["id"]) == vid.strip())


@route("GET", r"/villa_access/get_today_pending_villa_booking_by_clubhouse_id/([^/]+)/(\d+)", auth="session")
def pending_by_clubhouse_id(st, rq, cid, bid):
    return pending_today(st, rq, bid, lambda v: str(v.get("clubhouse_id")) == cid.strip())


@route("GET", r"/villa_access/do_checkin/(\d+)", auth="session")
def do_checkin(st, rq, bid):
    a = access_state(st)
    b = my_villa_booking(st, rq, bid)
    if b is None or not staying(b) or is_checked_in(st, b):
        return fail("This booking cannot be checked in.")
    if "guest" in b:  # a villa guest's own booking checks in without a deposit
        b["status"] = 1
        return ok({"transaction_reference": ""})
    v = villa(st, b["villa_id"])
    if v.get("deposit", 0) > 0:  # checked in once the deposit is paid
        txn = routes_payment.new_transaction(
            st, rq.member, routes_booking.VILLA_TRANSACTION_TYPE,
            [{"title": "Security deposit", "content": f"${v['deposit']:.2f}"}], v["deposit"],
            name=f"{v['name']} deposit", on_paid=lambda st, txn: a["checked_in"].add(b["id"]))
        return ok({"transaction_reference": txn["transaction_ref_no"]})
    a["checked_in"].add(b["id"])
    return ok({"transaction_reference": ""})


def checked_in(st, rq, bid):
    b = my_villa_booking(st, rq, bid)
    return b if b is not None and is_checked_in(st, b) and staying(b) else None


def qr(text):
    # The door and pool readers are devices this stand-in does not have: the code is a PNG drawn
    # from the text it stands for.
    return base64.b64encode(png_bytes(text, 160, 160)).decode("ascii")


def expiry(b):
    return f"{b['check_out'].isoformat()} 11:00:00"


@route("GET", r"/villa_access/get_villa_access_qr_code/(\d+)", auth="session")
def get_villa_access_qr_code(st, rq, bid):
    b = checked_in(st, rq, bid)
    if b is None or not may(b, "door"):
        return fail("Check in first to get the villa access.")
    return ok({"qr_string": qr(f"DOOR-{b['villa_id']}-{b['id']}"), "expiry_date": expiry(b),
               "villa_map": villa_map(b)})


@route("GET", r"/villa_access/get_pool_access_qr_code/(\d+)", auth="session")
def get_pool_access_qr_code(st, rq, bid):
    b = checked_in(st, rq, bid)
    pool = b and may(b, "pool") and villa(st, b["villa_id"]).get("pool")
    if not pool:
        return fail("No pool access for this booking.")
    return ok({"qr_string": qr(f"POOL-{b['id']}"), "pool_title": pool["title"],
               "pool_image_url": "{base}/files/pool.png", "pool_description": pool["description"],
               "pool_scan_balance_title": "Pool entries", "pool_scan_balance_description":
               f"{pool['entries']} entries a day for your party", "expiry_date": expiry(b)})


@route("GET", r"/villa_access/get_gym_info_by_booking_id/(\d+)", auth="session")
def get_gym_info(st, rq, bid):
    b = checked_in(st, rq, bid)
    gym = b and may(b, "gym") and villa(st, b["villa_id"]).get("gym")
    if not gym:
        return fail("No gym access for this booking.")
    return ok({"gym_desc": gym["description"], "gym_tnc": gym["tnc"], "gym_img": "{base}/files/gym.png",
               "gym_balance": GYM_REDEMPTIONS - st.villa_access["gym_used"].get(b["id"], 0)})


@route("PUT POST", "/villa_access/validate_gym_access", auth="session")
def validate_gym_access(st, rq):
    b = checked_in(st, rq, rq.text("booking_id"))
    v = b and may(b, "gym") and villa(st, b["villa_id"])
    count = int(rq.text("redeem_count") or 1)
    kind, code = rq.text("access_by_id").upper(), rq.text("id")
    used = st.villa_access["gym_used"].get(b["id"], 0) if b else 0
    if not v or not v.get("gym") or code != str(v["gym"]["gym_id"] if kind == "GYM" else v.get("clubhouse_id")):
        return fail("This gym is not part of your villa booking.")
    if count < 1 or used + count > GYM_REDEMPTIONS:
        return fail("No gym entries left for this booking.")
    st.villa_access["gym_used"][b["id"]] = used + count
    return ok({"gym_balance": GYM_REDEMPTIONS - used - count})


@route("GET", r"/villa_access/get_villa_access_by_booking_id/(\d+)", auth="session")
def get_villa_access_by_booking_id(st, rq, bid):
    b = my_villa_booking(st, rq, bid)
    if b is None:
        return fail("Booking not found.")
    return ok([dict(g, id=i + 1) for i, g in enumerate(access_state(st)["guests"].get(b["id"], []))])


@route("POST", "/villa_access/save_villa_access2", auth="session")
def save_villa_access2(st, rq):
    b = my_villa_booking(st, rq, rq.text("booking_id"))
    if b is None:
        return fail("Booking not found.")
    guests = []
    for g in rq.arg("guests") or []:
        g = {k: str(g.get(k.capitalize()) or g.get(k) or "").strip() for k in ("name", "email", "mobile", "dob")}
        if not g["name"] or not EMAIL.match(g["email"]) or not g["mobile"].isdigit():
            return fail("Please give each guest's name, a valid e-mail and a mobile number.")
        guests.append({"name": g["name"], "email": g["email"], "mobile": g["mobile"], "Dob": g["dob"]})
    if len(guests) > villa(st, b["villa_id"]).get("max_guests", 1):
        return fail("More guests than the villa takes.")
    access_state(st)["guests"][b["id"]] = guests
    return ok(None, response_message="Invitation sent.")


# ---------------------------------------------------------------------------------------------
# Reschedule (job 26)

RESCHEDULE_LIMIT_DAYS = 1  # a stay can be moved until this many days before its check-in


def stay_details(b, start, end):
    return [{"title": "Check-in", "content": f"{slash(start)}, {b['check_in_time']}"},
            {"title": "Check-out", "content": f"{slash(end)}, {b['check_out_time']}"},
            {"title": "Guests", "content": f"{b['adult']} adults, {b['child']} children"}]


@route("GET", r"/villa/get_villa_booking_details_by_booking_id/(\d+)", auth="member")
def get_villa_booking_details(st, rq, bid):
    b = my_villa_booking(st, rq, bid)
    if b is None:
        return fail("Booking not found.")
    return ok({"transaction_reference": b["transaction_ref_no"], "name": b["name"],
               "details": stay_details(b, b["check_in"], b["check_out"]), "additional_fee": 0.0,
               "reschedule_booking_date": RESCHEDULE_LIMIT_DAYS, "total_payment": b["amount"],
               "villa_id": str(b["villa_id"])})


@route("POST", "/villas/reschedule_villa_booking", auth="member")
def reschedule_villa_booking(st, rq):
    b = my_villa_booking(st, rq, rq.text("old_villa_booking_id"))
    start, end = routes_booking.stay(rq)
    if b is None or (b["check_in"] - date.today()).days < RESCHEDULE_LIMIT_DAYS:
        return fail("This booking can no longer be rescheduled.")
    v = villa(st, b["villa_id"])
    if not start or not available(st, v, start, end, ("member", rq.member["member_id"])):
        return fail("Some of the nights you chose are not available.")
    price = sum(night_price(v, d) for d in nights_of(start, end))

    def move(st, txn):
        b.update(check_in=start, check_out=end, amount=max(price, b["amount"]))

    txn = routes_payment.new_transaction(st, rq.member, routes_booking.VILLA_TRANSACTION_TYPE,
                                         stay_details(b, start, end), max(0.0, price - b["amount"]),
                                         name=f"{b['name']} reschedule", on_paid=move)
    rid = len(access_state(st).setdefault("reschedules", {})) + 1
    st.villa_access["reschedules"][rid] = {"booking": b, "start": start, "end": end, "txn": txn}
    return ok({"transaction_reference": txn["transaction_ref_no"], "booking_id": rid, "name": b["name"],
               "total_payment": txn["gross_total"], "details": stay_details(b, start, end)})


@route("GET", r"/villa/checkout_reschedule_villa_booking/(\d+)", auth="member")
def checkout_reschedule_villa_booking(st, rq, rid):
    r = access_state(st).get("reschedules", {}).get(int(rid))
    if r is None or r["booking"]["member_id"] != rq.member["member_id"]:
        return fail("Reschedule not found.")
    b = r["booking"]
    return ok({"old_booking_date": {"check_in": slash(b["check_in"]), "check_out": slash(b["check_out"])},
               "new_booking_date": {"check_in": slash(r["start"]), "check_out": slash(r["end"])},
               "details": stay_details(b, r["start"], r["end"]), "total_amount": r["txn"]["gross_total"],
               "transaction_reference": r["txn"]["transaction_ref_no"]})
