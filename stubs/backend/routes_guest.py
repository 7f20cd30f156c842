# Backend stand-in (see server.py): the guest paths. A guest has no account: the e-wallet guest
# proves a mobile number with a one-time code (/guest/*); the villa guest logs in with the villa
# OTP of server.py (/otp/request type 17, /otp/verify); routes_villa_access lists and serves the
# villa bookings of the mobile number and e-mail of that log-in (seed "villa_guests").

import secrets
import time

from server import route, ok, fail, SG_MOBILE

WALLET_GUEST_OTP_TYPE = "15"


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
