# Backend stand-in, "my account" paths (jobs 11-17): password reset and change, profile edit and
# its look-ups, e-mail and mobile verification, account deletion, the digital card's QR, points
# and transaction history. Part of the project's stand-in (see server.py); state lives in memory.

import base64
import secrets
import time
from datetime import date, datetime, timedelta

from server import (EMAIL, RESET_OTP_TYPE, SG_MOBILE, fail, find_otp, ok, optional_member,
                    png_bytes, profile_of, route)

CARD_QR_TTL_SECONDS = 60  # a card's QR code is renewed after this many seconds


def day_of(text, fmt="%d/%m/%Y"):
    return datetime.strptime(text.strip(), fmt).date()


def end_member_sessions(st, member_id):
    for access in [a for a, s in st.sessions.items() if s["member_id"] == member_id]:
        st.end_session(access)


# ---------------------------------------------------------------------------------------------
# Forgotten password (job 11) and change of password (job 12)


@route("POST", "/login/forgot_password")
def forgot_password(st, rq):
    mobile, dob = rq.text("mobile_number").replace(" ", ""), rq.text("date_of_birth")
    m = st.member_by_mobile(mobile)
    if m is None or m["profile"].get("date_of_birth") != dob:
        return fail("The mobile number and date of birth do not match our records.",
                    errorLink=st.seed.get("assist_link", ""))
    otp_id = st.new_otp(f"+65 {mobile}", RESET_OTP_TYPE, mobile=mobile, country_code="65",
                        member_id=m["member_id"])
    return ok({"otp_id": otp_id, "mobile_masked": "****" + mobile[-4:]})


@route("POST", "/login/reset_password")
def reset_password(st, rq):
    record = find_otp(st, rq, None)
    password = str(rq.arg("new_password", ""))
    if (record is None or record["request_type"] != RESET_OTP_TYPE or not record["verified"]
            or not secrets.compare_digest(record["code"].encode(), rq.text("otp").encode())):
        return fail("Invalid OTP. Please request a new one.")
    if record["expires"] <= time.time():
        return fail("The code has expired, please request a new one.")
    if len(password) < 8:
        return fail("The password must have at least 8 characters.")
    m = st.members.get(record.get("member_id")) or st.member_by_mobile(record.get("mobile", ""))
    if m is None:
        return fail("This mobile number is not registered.")
    m["password"] = password
    record["expires"] = 0  # the code resets one password only
    end_member_sessions(st, m["member_id"])
    return ok(None)


@route("POST", "/profile/change_password", auth="member")
def change_password(st, rq):
    current, new = str(rq.arg("current_password", "")), str(rq.arg("new_password", ""))
    if not secrets.compare_digest(rq.member["password"].encode(), current.encode()):
        return fail("The current password is incorrect.")
    if len(new) < 8:
        return fail("The password must have at least 8 characters.")
    rq.member["password"] = new
    return ok(None)


@route("POST", "/account/delete", auth="member")
def account_delete(st, rq):
    member_id = rq.member["member_id"]
    del st.members[member_id]
    end_member_sessions(st, member_id)
    return ok(None)


# ---------------------------------------------------------------------------------------------
# Profile form: options, address look-up, validation, save (job 13)


def field_values(m, form):
    return m.setdefault("particulars", {}) if form == "other" else m.setdefault("settings", {})


@route("POST", "/common/get_field_options")
def get_field_options(st, rq):
    # "profile": the values of the nationality, marital status and race drop-downs. "settings"
    # and "other": the rows of those profile dialogs, with the member's current value of each.
    form = rq.text("form_id")
    forms = st.seed.get("field_options", {})
    if form not in forms:
        return fail("Unknown form.")
    if form == "profile":
        return ok(forms[form])
    m = optional_member(st, rq)
    values = field_values(m, form) if m else {}
    return ok([dict(row, value=str(values.get(row["field"], row.get("value", ""))))
               for row in forms[form]])


@route("POST", "/profile/save_other_particulars", auth="member")
def save_other_particulars(st, rq):
    known = {row["field"]: form for form in ("settings", "other")
             for row in st.seed.get("field_options", {}).get(form, [])}
    known["default_clubhouse_id"] = "other"
    for field, value in rq.body.items():
        if field in known:
            field_values(rq.member, known[field])[field] = str(value)
    return ok(None)


@route("GET", "/profile/get_clubhouses", auth="member")
def profile_get_clubhouses(st, rq):
    # The member's default clubhouse: the one chosen in My account, else the seed's default.
    houses = st.seed.get("clubhouses", [])
    chosen = field_values(rq.member, "other").get("default_clubhouse_id")
    if chosen is None:
        chosen = next((str(c["id"]) for c in houses if c.get("is_default")), "")
    return ok([{"id": c["id"], "name": c["club_house_name"], "description": c.get("address", ""),
                "default": str(c["id"]) == chosen} for c in houses])


@route("POST", "/common/get_address")
def get_address(st, rq):
    code = rq.text("postal_code")
    if len(code) != 6 or not code.isdigit():
        return fail("Please enter a valid 6-digit postal code.")
    a = next((x for x in st.seed.get("addresses", []) if x["postal_code"] == code), None)
    if a is None:
        return fail("No address was found for this postal code.")
    return ok({"address_postal_code": code, "address_block_no": a["block_no"],
               "address_street_name": a["street_name"],
               "floors": [{"floor_number": f["floor_number"],
                           "units": [{"unit_number": u} for u in f["units"]]}
                          for f in a.get("floors", [])]})


def owner_of(st, key, value):
    return next((m for m in st.members.values()
                 if (m["profile"].get("email", "").lower() if key == "email"
                     else m["mobile_number"]) == value), None)


@route("POST", "/common/validate_email")
def validate_email(st, rq):
    email = rq.text("email").lower()
    if not EMAIL.match(email):
        return fail("Please enter a valid email address.")
    owner = owner_of(st, "email", email)
    if owner is not None and owner is not optional_member(st, rq):
        return fail("This email address is already in use.")
    return ok(None)


@route("POST", "/common/validate_mobile")
def validate_mobile(st, rq):
    mobile = rq.text("handphone") or rq.text("mobile_number")
    if not SG_MOBILE.match(mobile):
        return fail("Please enter a valid mobile number.")
    owner = owner_of(st, "mobile", mobile)
    if owner is not None and owner is not optional_member(st, rq):
        return fail("This mobile number is already in use.")
    return ok(None)


PROFILE_SAVE_FIELDS = {
    "address": ("residential_address_block", "residential_address_street",
                "residential_address_unit", "residential_address_postal_code"),
    "personal_info": ("nationality", "marital_status", "race"),
}


@route("POST", "/profile/save", auth="member")
def profile_save(st, rq):
    changes = {}
    for group, fields in PROFILE_SAVE_FIELDS.items():
        part = rq.arg(group) or {}
        for field in fields:
            # A personal value that comes empty (an affiliate's form has none) keeps the stored one.
            if field in part and (group == "address" or str(part[field]).strip()):
                changes[field] = str(part[field]).strip()
    code = changes.get("residential_address_postal_code")
    if code is not None and (len(code) != 6 or not code.isdigit()):
        return fail("Please enter a valid 6-digit postal code.")
    rq.member["profile"].update(changes)
    return ok({"profile": profile_of(rq.member)})


# ---------------------------------------------------------------------------------------------
# E-mail and new member's mobile verification (job 14)


def verified_otp(st, rq, code_name):
    """The OTP the request names, checked against its code; None (and marked nothing) if wrong."""
    record = find_otp(st, rq, optional_member(st, rq))
    code = rq.text(code_name)
    if (record is None or record["verified"] or record["expires"] <= time.time() or not code
            or not secrets.compare_digest(record["code"].encode(), code.encode())):
        return None
    record["verified"] = True
    return record


@route("POST", "/otp/verify_email")
def otp_verify_email(st, rq):
    record = verified_otp(st, rq, "otp_code")
    if record is None or not record.get("email"):
        return fail("Invalid OTP. Please try again.")
    m = optional_member(st, rq)
    if m is not None and record.get("member_id") == m["member_id"]:
        m["profile"].update(email=record["email"], email_verified=True)
    return ok({"otp_id": record["otp_id"], "verified": True})


@route("POST", "/subscriber/verify_mobile_newmember")
def verify_mobile_newmember(st, rq):
    record = verified_otp(st, rq, "otp_code")
    if record is None or record.get("mobile") != rq.text("mobile_number"):
        return fail("Invalid OTP. Please try again.")
    m = optional_member(st, rq)
    if m is not None and record.get("member_id") == m["member_id"]:
        m["mobile_number"] = record["mobile"]
        m["profile"]["mobile_verified"] = True
    return ok({"otp_id": record["otp_id"], "verified": True})


# ---------------------------------------------------------------------------------------------
# Digital card (job 16)


@route("POST", "/portal/get_qr", auth="member")
def portal_get_qr(st, rq):
    m, crm = rq.member, rq.text("crm_member_id")
    people = [(m["crm_member_id"], m["profile"]["full_name"], m.get("memberships", []))]
    people += [(f["crm_member_id"], f["full_name"],
                [{"type": f.get("membership_type", "Family") + " Membership",
                  "expired_date": f.get("expired_date", "")}])
               for f in m.get("family_members", []) + m.get("social_members", [])]
    people += [(d["id"], d["name"], [])
               for d in m.get("affiliate_dependent_members", [])]
    person = next((p for p in people if p[0] == crm), None)
    if person is None:
        return fail("This card does not belong to you.")
    stamp = int(time.time())
    qr_text = f"{crm}:{stamp}"
    qr = base64.b64encode(png_bytes(qr_text, 96, 96)).decode("ascii")
    cards = [{"image_url": "{base}/files/card-" + x["type"].replace(" ", "-") + ".png",
              "card_text": f"{person[1]}\n{x['type']}\nValid till {x['expired_date']}",
              "timestamp": str(stamp), "qr_url": "", "qr_image": qr, "qr_text": qr_text,
              "cta_url": "{base}/web/card-download", "cta_label": "Download card",
              "card_description": x["type"]} for x in person[2]]
    return ok({"qr_image_base64": qr, "qr_text": qr_text,
               "description": f"Show this code at the counter ({person[1]}).",
               "expiry_time_seconds": CARD_QR_TTL_SECONDS, "cards": cards})


# ---------------------------------------------------------------------------------------------
# Points and transactions (job 17)


def history_between(rq):
    """The member's seeded history items dated from start_date to end_date (dd/MM/yyyy)."""
    start, end = day_of(rq.text("start_date")), day_of(rq.text("end_date"))
    items = [dict(x, day=day_of(x["date"], "%Y-%m-%d")) for x in rq.member.get("point_history", [])]
    return sorted((x for x in items if start <= x["day"] <= end), key=lambda x: x["day"],
                  reverse=True)


def bad_dates():
    return fail("Please choose a valid date range.")


@route("POST", "/profile/get_points_history", auth="member")
def get_points_history(st, rq):
    try:
        items = history_between(rq)
    except ValueError:
        return bad_dates()
    months, today = {}, date.today()
    for x in items:
        if x["points"] > 0:
            months.setdefault(x["day"].replace(day=1), []).append(x["points"])
    name = st.seed.get("points_program", {}).get("name", "points")
    rows = []
    for first, points in sorted(months.items(), reverse=True):
        expires = (first.replace(year=first.year + 2) - timedelta(days=1))
        rows.append({"month": first.strftime("%b %Y"),
                     "expiry": "Expires on " + expires.strftime("%d %b %Y"),
                     "status": "Expired" if expires < today else f"{sum(points):,} {name}"})
    return ok(rows)


@route("POST", "/profile/get_transaction_history_v2", auth="member")
def get_transaction_history(st, rq):
    try:
        items = history_between(rq)
    except ValueError:
        return bad_dates()
    name = st.seed.get("points_program", {}).get("name", "points")
    rows = [{"description": x["description"], "invoice_date": x["day"].strftime("%d %B %Y"),
             "amount": x["amount"], "points_text": f"{x['points']:+,} {name}",
             "tab_group": "1" if x["points"] > 0 else "2"} for x in items]
    return ok({"transactions": rows, "has_transactions": bool(rows),
               "has_items": {"earned": any(r["tab_group"] == "1" for r in rows),
                             "redeemed": any(r["tab_group"] == "2" for r in rows)}})
