# Backend stand-in, family and social members (job 18): the member's list, editing a member, and
# adding one after the mobile OTP (request type 1). An add is priced by its registration type
# (/registration/get_types, kinds "family" and "social"): price 0 adds the member at once, else a
# payment-set transaction (kind 1) adds it when paid. Members live on the main member's record
# under family_members / social_members, as in seed.json.

import base64
import binascii
import re

from server import route, ok, fail, EMAIL
from routes_payment import new_transaction
from routes_registration import find_type

NRIC = re.compile(r"^[A-Za-z]\d{7}[A-Za-z]$")
MOBILE = re.compile(r"^\d{8}$")
POSTAL = re.compile(r"^\d{6}$")
MAX_DOCUMENT_BYTES = 5 * 1024 * 1024
FAMILY_OTP_TYPE = "1"
EDITABLE = ("email", "handphone", "gender", "race", "residential_address_block",
            "residential_address_street", "residential_address_unit",
            "residential_address_postal_code", "communication_preference_handphone",
            "communication_preference_postal_mail", "communication_preference_email",
            "communication_preference_frontline_magazine", "car_plate", "car_iu")


def listed(f):
    return dict(f, expiry=f.get("expired_date", ""))


@route("GET", "/profile/get_family_social_members", auth="member")
def get_family_social_members(st, rq):
    m = rq.member
    return ok({"familyMember": [listed(f) for f in m.get("family_members", [])],
               "socialMember": [listed(f) for f in m.get("social_members", [])]})


def member_error(d, social, adding):
    """The first rule a member's details break, as the app's form states them."""
    if adding and not NRIC.match(str(d.get("nric", ""))):
        return "Please enter a valid NRIC."
    if adding and not str(d.get("full_name", "")).strip():
        return "Please enter the full name."
    relationship = str(d.get("relationship", "")).upper()
    handphone = str(d.get("handphone", ""))
    if not MOBILE.match(handphone) and not (relationship == "CHILD" and handphone == ""):
        return "Please enter a valid 8-digit mobile number."
    if not POSTAL.match(str(d.get("residential_address_postal_code", ""))):
        return "Please enter a valid 6-digit postal code."
    if not EMAIL.match(str(d.get("email", ""))):
        return "Please enter a valid email address."
    return None


def document_error(d, social):
    """A supporting document is needed unless the member is social, and it must be under 5 MB."""
    attachment = str(d.get("file_attachment") or "")
    if not attachment:
        return None if social else "Please upload a supporting document."
    try:
        size = len(base64.b64decode(attachment))
    except (binascii.Error, ValueError):
        return "Failed to upload file."
    if size > MAX_DOCUMENT_BYTES:
        return "The file exceeds the 5 MB attachment limit, please upload a smaller file."
    return None


def everyone(st):
    for m in st.members.values():
        yield m
        yield from m.get("family_members", []) + m.get("social_members", [])


def add_member(st, m, d, kind, t):
    social = kind == "social"
    next_id = 1 + max([f["family_member_id"] for x in st.members.values()
                       for f in x.get("family_members", []) + x.get("social_members", [])] or [0])
    record = {k: d.get(k, "") for k in ("nric", "full_name", "gender", "date_of_birth", "race",
                                        "nationality") + EDITABLE}
    record.update(family_member_id=next_id, crm_member_id=f"CRM-{100000 + next_id}",
                  relationship="SOCIAL" if social else str(d.get("relationship", "")).upper(),
                  membership_type=t["description"], member_type="S" if social else "F",
                  expired_date=(m.get("memberships") or [{}])[0].get("expired_date", ""))
    record["type"] = record["relationship"]
    m.setdefault("social_members" if social else "family_members", []).append(record)
    return record


@route("POST", "/profile/add_family_social_member_v2", auth="member")
def add_family_social_member(st, rq):
    m, members = rq.member, rq.arg("members")
    if not isinstance(members, list) or len(members) != 1 or not isinstance(members[0], dict):
        return fail("Please fill in the member's details.")
    d = members[0]
    social = str(d.get("type", "")).lower() == "social"
    kind, t = find_type(st, d.get("registration_type_id"), ("social",) if social else ("family",))
    if t is None:
        return fail("Please select a registration type.")
    error = member_error(d, social, True) or document_error(d, social)
    if error:
        return fail(error)
    if any(str(x.get("nric", x.get("profile", {}).get("nric", ""))).upper() == d["nric"].upper()
           for x in everyone(st)):
        return fail("This NRIC is already registered as a member.")
    # The mobile OTP (request type 1) went to the new member's number, or to the main member's
    # for a child without one; it must have been verified and is used up here.
    mobile = str(d.get("handphone", "")) or m["mobile_number"]
    otp = next((o for o in st.otps.values() if o["request_type"] == FAMILY_OTP_TYPE
                and o.get("mobile") == mobile and o["verified"] and not o.get("used")), None)
    if otp is None:
        return fail("Please verify the mobile number with the OTP first.")
    otp["used"] = True
    price = float(t.get("price", 0))
    if price == 0:
        add_member(st, m, d, kind, t)
        return ok({"price": 0.0})
    txn = new_transaction(st, m, 1, [{"title": t["description"], "content": d["full_name"]}],
                          price, name=d["full_name"],
                          on_paid=lambda state, _txn: add_member(state, m, d, kind, t))
    return ok({"price": price, "transaction_reference": txn["transaction_ref_no"]})


@route("POST", "/profile/edit_member", auth="member")
def edit_member(st, rq):
    m, d = rq.member, rq.arg("member_details")
    if not isinstance(d, dict):
        return fail("Please fill in the member's details.")
    record = next((f for f in m.get("family_members", []) + m.get("social_members", [])
                   if f["crm_member_id"] == d.get("crm_member_id")), None)
    if record is None:
        return fail("This member is not one of your family or social members.")
    social = record in m.get("social_members", [])
    error = member_error(dict(d, relationship=record["relationship"]), social, False) \
        or document_error(rq.body, True)
    if error:
        return fail(error)
    record.update({k: d[k] for k in EDITABLE if k in d})
    return ok(None, response_message="The member's details have been updated.")
