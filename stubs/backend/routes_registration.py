# Backend stand-in, registration: signing up a club member (Ordinary, Associate, Corporate, with
# family members), an affiliate account and a guest account.
#
# A member's sign-up is checked page by page (/registration/validate_member pages 1-4), priced
# and placed (/register/mobile, which opens a payment-set transaction of kind -1). The applicant is
# kept on that transaction and becomes a member once it is paid; the payment gateway is not
# rebuilt, so this happens only for a transaction the seed marks paid (see routes_payment and
# /payment/complete_payment in server.py). Seed keys: registration_types, corporate_htds,
# corporate_members (who may take the Corporate membership), affiliate_memberships.

import re
import secrets
import time

from server import route, ok, fail, SG_MOBILE, EMAIL
from routes_payment import new_transaction

NRIC = re.compile(r"^[A-Za-z]\d{7}[A-Za-z]$")
NAME = re.compile(r"^[.a-zA-Z/`'@,\-_()\s]+$")
DOB = re.compile(r"^\d{2}/\d{2}/\d{4}$")
KINDS = {"Ordinary": "ordinary", "Associate": "associate", "Corporate": "corporate"}
AFFILIATE_OTP_TYPE = "20"


def types(st):
    return st.seed.get("registration_types", {})


def find_type(st, type_id, kinds=("ordinary", "associate", "corporate", "family", "social")):
    for kind in kinds:
        for t in types(st).get(kind, []):
            if str(t.get("registration_type_id")) == str(type_id):
                return kind, t
    return None, None


def strong(password):
    return (len(password) >= 8 and re.search(r"[A-Z]", password) and re.search(r"[a-z]", password)
            and re.search(r"\d", password) and re.search(r"[^A-Za-z0-9]", password))


def owner(st, nric="", mobile="", email="", username=""):
    """The member already holding one of these, or None."""
    for m in st.members.values():
        p = m.get("profile", {})
        if ((nric and p.get("nric", "").upper() == nric.upper()) or (mobile and m["mobile_number"] == mobile)
                or (email and p.get("email", "").lower() == email.lower())
                or (username and m["username"].lower() == username.lower())):
            return m
    return None


def data_of(rq):
    data = rq.arg("data") or {}
    return data if isinstance(data, dict) else {}


def personal_error(st, d, family=False):
    """The first fault of an applicant's (or family member's) particulars, else None."""
    t = lambda k: str(d.get(k, "")).strip()
    child = family and t("relationship").upper() == "CHILD"
    if not NRIC.match(t("nric")):
        return "Invalid NRIC."
    if not NAME.match(t("full_name")):
        return "Please enter a valid full name."
    if t("gender").lower() not in ("male", "female"):
        return "Please select a gender."
    if not DOB.match(t("date_of_birth")):
        return "Please enter the date of birth as dd/MM/yyyy."
    if not (child and not t("handphone")) and not SG_MOBILE.match(t("handphone")):
        return "Please enter a valid 8-digit mobile number."
    if not (child and not t("email")) and not EMAIL.match(t("email")):
        return "Please enter a valid email address."
    if not (child and not t("password")) and not strong(str(d.get("password", ""))):
        return "The password needs at least 8 characters with upper and lower case letters, a number and a symbol."
    if not family and not re.match(r"^\d{6}$", t("address_postal_code")):
        return "Please enter a 6-digit postal code."
    if not family:
        taken = owner(st, nric=t("nric"), mobile=t("handphone"), email=t("email"))
        if taken is not None:
            return "You have already registered. Please log in instead."
    return None


@route("GET PUT", "/registration/get_types")
def get_types(st, rq):
    return ok(types(st))


@route("POST PUT", "/registration/validate_member")
def validate_member(st, rq):
    page, d = str(rq.arg("page", "")), data_of(rq)
    if page == "1":
        kind, t = find_type(st, d.get("registration_type_id"), (KINDS.get(d.get("membership_type"), "-"),))
        return ok({"registration_type": t}) if t else fail("Please select a membership type.")
    if page == "2":
        error = personal_error(st, d)
        if error is None and d.get("htd") is not None and d.get("htd") not in st.seed.get("corporate_htds", []):
            error = "Please select your Home Team Department."
        return fail(error) if error else ok(None)
    if page == "3":
        if not str(d.get("emergency_contact_name", "")).strip():
            return fail("Please enter the emergency contact's name.")
        if not SG_MOBILE.match(str(d.get("emergency_contact_no", ""))):
            return fail("Please enter a valid 8-digit contact number.")
        if not d.get("file_attachment"):
            return fail("Please upload a supporting document.")
        return ok(None)
    if page == "4":
        members = d.get("family_members") or []
        invalid = []
        for f in members:
            error = personal_error(st, f, family=True)
            if error:
                return fail("%s: %s" % (f.get("full_name") or "Family member", error))
            taken = owner(st, nric=f.get("nric", ""))
            same = str(f.get("nric", "")).upper() == str(d.get("nric", "")).upper()
            if taken is not None or same:
                invalid.append({"full_name": f.get("full_name"), "relationship": f.get("relationship"),
                                "nric": f.get("nric"), "reason": "already a member" if taken else "is the applicant"})
        return ok({"status": not invalid, "inValidMembers": invalid,
                   "sgResidentSelected": any(str(f.get("nric", ""))[:1].upper() in "ST" for f in members),
                   "message": "Please replace the family members who cannot be registered." if invalid else ""})
    return fail("Unknown page.")


def price_of(st, d):
    kind, t = find_type(st, d.get("registration_type_id"), ("ordinary", "associate", "corporate"))
    if t is None:
        return None, None, []
    rows = [{"title": t["description"], "content": "$%.2f" % t["price"]}]
    total = float(t["price"])
    for f in d.get("family_members") or []:
        _, ft = find_type(st, f.get("registration_type_id"), ("family", "social"))
        if ft:
            rows.append({"title": "%s (%s)" % (f.get("full_name"), ft["description"]), "content": "$%.2f" % ft["price"]})
            total += float(ft["price"])
    return t, round(total, 2), rows


@route("POST", "/register/mobile")
def register_mobile(st, rq):
    d = dict(rq.body)
    t, total, rows = price_of(st, d)
    if t is None:
        return fail("Please select a membership type.")
    name = t["description"]
    if str(d.get("check_price", "")).lower() in ("true", "1"):
        return ok({"name": name, "price": total, "subtotal": total, "payment_details": rows,
                   "payment_prices": [], "voucher_details": []})
    error = personal_error(st, d)
    if error:
        return fail(error)
    if not d.get("file_attachment"):
        return fail("Please upload a supporting document.")
    if d.get("membership_type") == "Corporate" and not corporate_match(st, d.get("nric"), d.get("full_name")):
        return fail("We could not verify your corporate membership.")
    member_id = max(list(st.members) + [0]) + 1
    applicant = {"member_id": member_id, "crm_member_id": "CRM-%06d" % (200000 + member_id),
                 "mobile_number": d["handphone"], "username": d["handphone"], "password": d["password"],
                 "user_type_desc": "Member", "member_type_desc": "Main", "device_tokens": [],
                 "profile": {"full_name": d["full_name"], "member_type": "M", "nric": d["nric"].upper(),
                             "gender": d["gender"].capitalize(), "date_of_birth": d["date_of_birth"],
                             "email": d["email"], "membership_number": "HT-%07d" % (200000 + member_id),
                             "residential_address_block": d.get("address_block_no", ""),
                             "residential_address_street": d.get("address_street_name", ""),
                             "residential_address_unit": d.get("address_unit_no", ""),
                             "residential_address_postal_code": d.get("address_postal_code", ""),
                             "htd": d.get("htd", ""), "email_verified": True, "mobile_verified": True},
                 "memberships": [{"type": name, "registration_type": d.get("membership_type", ""),
                                  "expired_date": time.strftime("%d-%m-", time.localtime()) + str(time.localtime().tm_year + int(t.get("years", 1)))}],
                 "points": {"available": 0, "has_points_earned": False}, "family_members": []}

    def paid(st, txn):
        st.members[member_id] = applicant

    txn = new_transaction(st, None, -1, rows, total, name=name, on_paid=paid)
    txn["login_member_id"] = member_id
    return ok({"transaction_reference": txn["transaction_ref_no"], "price": total, "name": name})


def corporate_match(st, nric, full_name):
    return any(c["nric"].upper() == str(nric).upper() and c["full_name"].lower() == str(full_name).strip().lower()
               for c in st.seed.get("corporate_members", []))


@route("GET", "/common/get_corporate_htd")
def get_corporate_htd(st, rq):
    return ok(st.seed.get("corporate_htds", []))


@route("POST", "/profile/check_corporate_membership")
def check_corporate_membership(st, rq):
    if rq.text("htd") not in st.seed.get("corporate_htds", []):
        return fail("Please select your Home Team Department.")
    if not corporate_match(st, rq.text("nric"), rq.text("full_name")):
        return fail("We could not verify your corporate membership.")
    return ok(None)


# ---------------------------------------------------------------------------------------------
# Affiliate accounts: a partner's member (seed affiliate_memberships, status "new", "existing" or
# "registered") signs up with a code sent to the mobile number; guest accounts (no membership).


def affiliate_record(st, type_id, number):
    return next((a for a in st.seed.get("affiliate_memberships", [])
                 if str(a["affiliate_type_id"]) == str(type_id) and a["membership_number"].upper() == str(number).strip().upper()), None)


def new_account(st, kind, d, mobile, email, full_name, dob):
    member_id = max(list(st.members) + [0]) + 1
    account = {"member_id": member_id, "crm_member_id": "CRM-%06d" % (300000 + member_id), "mobile_number": mobile,
               "username": d["username"], "password": d["password"], "user_type_desc": kind, "member_type_desc": kind,
               "device_tokens": [], "memberships": [], "points": {"available": 0, "has_points_earned": False},
               "family_members": [],
               "profile": {"full_name": full_name, "member_type": kind[:1], "nric": "", "gender": "", "date_of_birth": dob,
                           "email": email, "email_verified": True, "mobile_verified": True,
                           "membership_number": d.get("membership_number", "")}}
    st.members[member_id] = account
    return account


def account_error(st, d):
    if len(str(d.get("username", ""))) < 8:
        return "The username needs at least 8 characters."
    if owner(st, username=d["username"]):
        return "This username is taken."
    if not strong(str(d.get("password", ""))):
        return "The password needs at least 8 characters with upper and lower case letters, a number and a symbol."
    return None


def code_ok(st, otp_id, code, request_type):
    record = st.otps.get(otp_id)
    if record is None or record["verified"] or record["request_type"] != request_type \
            or not secrets.compare_digest(record["code"].encode(), str(code).encode()):
        return None, "Invalid OTP. Please try again."
    if record["expires"] <= time.time():
        return None, "Invalid OTP. The code has expired, please request a new one."
    record["verified"] = True
    return record, None


@route("POST", "/registration/validate_affiliate_membership_id")
def validate_affiliate_membership_id(st, rq):
    a = affiliate_record(st, rq.text("affiliate_type_id"), rq.text("membership_number"))
    if a is None:
        return fail("We could not find this membership ID. Please check it and try again.")
    if a["status"] == "registered" or owner(st, mobile=a.get("mobile", "")):
        return 200, {"is_success": True, "response_message": "Registered already", "data": None, "response_code": "2"}
    if a["status"] == "new":
        return ok(None)
    otp_id = st.new_otp(f"+65 {a['mobile']}", AFFILIATE_OTP_TYPE, mobile=a["mobile"], affiliate=a)
    return 200, {"is_success": True, "response_message": "Success", "data": {"request_id": str(otp_id)}, "response_code": "1"}


@route("POST", "/registration/get_affiliate_data_by_otp")
def get_affiliate_data_by_otp(st, rq):
    record = st.otps.get(int(rq.text("request_id") or 0))
    if record is None or record["expires"] <= time.time() or record["verified"] \
            or not secrets.compare_digest(record["code"].encode(), rq.text("otp").encode()):
        return fail("Invalid OTP. Please try again.")
    a = record["affiliate"]
    return ok({"membership_serial_no": a["membership_number"], "email": a.get("email", ""), "name": a.get("name", ""),
               "dob": a.get("dob", ""), "mobile": a.get("mobile", "")})


@route("POST", "/register/create_affiliate_account")
def create_affiliate_account(st, rq):
    d = dict(rq.body)
    record, error = code_ok(st, int(rq.text("request_id") or 0), rq.text("otp"), AFFILIATE_OTP_TYPE)
    error = error or account_error(st, d)
    if error:
        return fail(error)
    a = dict(record["affiliate"], status="registered")
    d["membership_number"] = a["membership_number"]
    m = new_account(st, "Affiliate", d, a["mobile"], a.get("email", ""), a.get("name", ""), a.get("dob", ""))
    record["affiliate"]["status"] = "registered"
    return ok(st.issue_tokens(member_id=m["member_id"]))


@route("POST", "/register/mobile/affiliate")
def register_mobile_affiliate(st, rq):
    d = dict(rq.body)
    a = affiliate_record(st, d.get("affiliate_type_id"), d.get("membership_number", ""))
    free_type = str(d.get("affiliate_type_id")) == "3"  # a type without membership IDs
    if not free_type and (a is None or a["status"] != "new"):
        return fail("We could not find this membership ID. Please check it and try again.")
    error = personal_error(st, dict(d, nric="S0000000A", gender="male", address_postal_code="000000"), family=True) \
        or account_error(st, d)
    if error is None and owner(st, mobile=d.get("handphone", ""), email=d.get("email", "")):
        error = "You have already registered. Please log in instead."
    if error:
        return fail(error)
    uid = st.new_otp(f"+65 {d['handphone']}", AFFILIATE_OTP_TYPE, mobile=d["handphone"], signup=d, affiliate=a)
    return ok({"uid": str(uid)})


@route("POST", "/otp/resend_affiliate")
def resend_affiliate(st, rq):
    old = st.otps.get(int(rq.text("uid") or 0))
    if old is None or old["verified"]:
        return fail("Please start the registration again.")
    old["code"] = f"{secrets.randbelow(10 ** 6):06d}"
    old["expires"] = time.time() + 5 * 60
    print(f"OTP {old['code']} for {old['target']} (otp_id {old['otp_id']}, request type {AFFILIATE_OTP_TYPE})", flush=True)
    return ok(None)


@route("POST", "/registration/verify_affiliate_otp")
def verify_affiliate_otp(st, rq):
    record, error = code_ok(st, int(rq.text("uid") or 0), rq.text("otp"), AFFILIATE_OTP_TYPE)
    if error:
        return fail(error)
    d = record["signup"]
    m = new_account(st, "Affiliate", d, d["handphone"], d["email"], d["full_name"], d["date_of_birth"])
    if record.get("affiliate"):
        record["affiliate"]["status"] = "registered"
    return ok(st.issue_tokens(member_id=m["member_id"]))


@route("POST", "/register/guest")
def register_guest(st, rq):
    # A guest account (no membership, nothing to pay): its mobile number was verified just before.
    d = dict(rq.body)
    verified = any(o["verified"] and o.get("mobile") == d.get("handphone") and o["request_type"] == "2"
                   for o in st.otps.values())
    error = None if verified else "Please verify your mobile number first."
    error = error or personal_error(st, dict(d, nric="S0000000A", gender="male", address_postal_code="000000"), family=True) \
        or account_error(st, d)
    if error is None and owner(st, mobile=d.get("handphone", ""), email=d.get("email", "")):
        error = "You have already registered. Please log in instead."
    if error:
        return fail(error)
    m = new_account(st, "Guest", d, d["handphone"], d["email"], d["full_name"], d["date_of_birth"])
    return ok(st.issue_tokens(member_id=m["member_id"]))
