# Backend stand-in (see server.py): the guest paths. A guest has no account: the e-wallet guest
# proves a mobile number with a one-time code (/guest/*); the villa guest logs in with the villa
# OTP of server.py (/otp/request type 17, /otp/verify) and lists the villa bookings shared with
# the mobile number and e-mail of that log-in (seed "villa_guests").

import secrets
import time
from datetime import date, timedelta

from server import route, ok, fail, villa_guest, SG_MOBILE

WALLET_GUEST_OTP_TYPE = "15"
MONTHS = "Jan Feb Mar Apr May Jun Jul Aug Sep Oct Nov Dec".split()


def verified_wallet_guests(st):
    """Mobile numbers that proved themselves with a guest e-wallet code since the start."""
    if not hasattr(st, "wallet_guests"):
        st.wallet_guests = set()
    return st.wallet_guests


@route("POST", "/guest/request_for_Guest")
def guest_request_otp(st, rq):
    mobile = rq.text("mobile_number")
    if rq.text("request_type_id") != WALLET_GUEST_OTP_TYPE:
        return fail("request_type_id must be %s." % WALLET_GUEST_OTP_TYPE)
    if rq.text("country_code", "65") != "65" or not SG_MOBILE.match(mobile):
        return fail("Please enter a valid mobile number.")
    otp_id = st.new_otp("+65 " + mobile, WALLET_GUEST_OTP_TYPE, mobile=mobile)
    return ok({"otp_id": otp_id})


@route("POST", "/guest/otp_verify")
def guest_otp_verify(st, rq):
    try:
        record = st.otps.get(int(rq.text("otp_id")))
    except ValueError:
        record = None
    code = rq.text("otp")
    if (record is None or record["verified"] or record["request_type"] != WALLET_GUEST_OTP_TYPE
            or not secrets.compare_digest(record["code"].encode(), code.encode())):
        return fail("Invalid OTP. Please try again.")
    if record["expires"] <= time.time():
        return fail("Invalid OTP. The code has expired, please request a new one.")
    record["verified"] = True
    verified_wallet_guests(st).add(record["mobile"])
    return ok({"otp_id": record["otp_id"], "verified": True})


def day_text(d):
    """A date as the booking list parses it ("dd MMM yyyy", e.g. '28 Dec 2026')."""
    return "%02d %s %d" % (d.day, MONTHS[d.month - 1], d.year)


def guest_stays(st, rq):
    """The villa bookings of the villa guest of this session, or None when it is no listed guest's:
    those shared with the guest and the guest's own (isShared 0). A booking dated by day offsets
    from today (check_in_offset, nights) is dated as the seed's "villa_bookings" are. Kept on the
    state from first use, so that routes_villa_access's check-in of an own booking (status 1) stays."""
    guest = rq.session.get("guest") or {}
    g = villa_guest(st, guest.get("mobile"), guest.get("email"))
    if g is None:
        return None
    if not hasattr(st, "guest_stays"):
        st.guest_stays = {}
    if g["mobile_number"] not in st.guest_stays:
        villas = {v["id"]: v for v in st.seed.get("villas", [])}
        stays = []
        for b in g.get("bookings", []):
            if "check_in_offset" in b:
                start = date.today() + timedelta(days=b["check_in_offset"])
                end = start + timedelta(days=b["nights"])
            else:
                start, end = date.fromisoformat(b["check_in"]), date.fromisoformat(b["check_out"])
            stays.append(dict(b, check_in=start, check_out=end, guest=g, check_in_time="3:00 PM",
                              check_out_time="12:00 PM", name=villas.get(b["villa_id"], {}).get("name", "")))
        st.guest_stays[g["mobile_number"]] = stays
    return st.guest_stays[g["mobile_number"]]


@route("GET", "/villa_access/get_villa_checkin_list_guest_V2", auth="session")
def villa_checkin_list_guest(st, rq):
    stays = guest_stays(st, rq)
    if stays is None:
        return fail("No villa booking is shared with these contact details.")
    today = date.today()
    completed, up_coming = [], []
    for b in sorted(stays, key=lambda b: b["check_in"]):
        # A shared booking's status is the seed's; an own one is 0 while its stay includes today
        # and 2 otherwise, until its check-in sets 1, as a member's list has it.
        status = b.get("status", 0 if b["check_in"] <= today < b["check_out"] else 2)
        row = {"id": b["id"], "name": b["name"],
               "check_in_date": day_text(b["check_in"]), "check_in_time": b["check_in_time"],
               "check_out_date": day_text(b["check_out"]), "check_out_time": b["check_out_time"],
               "villamap_pdf": "%s/web/villa-%s-map" % (rq.base, b["villa_id"]),
               "status": status, "isShared": b.get("isShared", 1)}
        row.update({k: b.get(k, 0) for k in ("has_door_access", "has_pool_access", "has_gym_access")})
        (completed if b["check_out"] < today else up_coming).append(row)
    return ok({"completed": completed, "up_coming": up_coming})
