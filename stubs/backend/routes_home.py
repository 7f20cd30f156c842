# Backend stand-in, member home (jobs 8, 36): the notification inbox, paged, and the volunteer
# profile link of the drawer; plus small PDF files for the app's PDF screen. Seed key:
# notifications [{title, content, minutes_ago, member_id (optional: without it, every member's)}].
# A notification's content may hide a JSON payload in <input value='...' type='hidden'>, which the
# app turns into a "click here" link.

import math
import time
import zlib

from server import route, ok, fail


def inbox(st, m):
    """The member's notifications, newest first, each with the time it was sent."""
    now = time.time()
    items = [n for n in st.seed.get("notifications", []) if n.get("member_id", m["member_id"]) == m["member_id"]]
    items.sort(key=lambda n: n.get("minutes_ago", 0))
    return [{"title": n["title"], "content": n.get("content", ""),
             "time": time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(now - 60 * n.get("minutes_ago", 0)))}
            for n in items]


@route("GET", "/homepage/get_notifications", auth="member")
def homepage_get_notifications(st, rq):
    try:
        size, number = int(rq.text("page_size", "10")), int(rq.text("page_number", "1"))
    except ValueError:
        return fail("page_size and page_number must be numbers.")
    if size < 1 or number < 1:
        return fail("page_size and page_number start at 1.")
    items = inbox(st, rq.member)
    return ok({"total_pages": math.ceil(len(items) / size), "page_number": number,
               "data": items[(number - 1) * size:number * size]})


@route("GET", "/profile/access_volunteer_profile", auth="member")
def profile_access_volunteer_profile(st, rq):
    # Volunteers are the members who hold a Corporate membership (as the drawer's visibility says).
    m = rq.member
    if not any(x["type"] == "Corporate Membership" for x in m.get("memberships", [])):
        return fail("The volunteer profile is for volunteer members only.")
    return ok({"volunteerprofilelink": f"{rq.base}/web/volunteer-profile?member={m['crm_member_id']}"})


def pdf_bytes(title, pages):
    """A plain PDF of the given number of pages, each page naming the title and its number."""
    objects = ["<< /Type /Catalog /Pages 2 0 R >>",
               "<< /Type /Pages /Kids [%s] /Count %d >>" % (" ".join(f"{4 + 2 * i} 0 R" for i in range(pages)), pages),
               "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    for i in range(pages):
        text = f"BT /F1 24 Tf 72 720 Td ({title} - page {i + 1}) Tj ET"
        objects.append(f"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents {5 + 2 * i} 0 R "
                       "/Resources << /Font << /F1 3 0 R >> >> >>")
        objects.append(f"<< /Length {len(text)} >>\nstream\n{text}\nendstream")
    out, offsets = b"%PDF-1.4\n", []
    for n, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += f"{n} 0 obj\n{body}\nendobj\n".encode("latin-1")
    xref = len(out)
    out += f"xref\n0 {len(objects) + 1}\n0000000000 65535 f \n".encode()
    out += b"".join(f"{o:010d} 00000 n \n".encode() for o in offsets)
    out += f"trailer\n<< /Size {len(objects) + 1} /Root 1 0 R >>\nstartxref\n{xref}\n%%EOF\n".encode()
    return out


@route("GET", r"/pdf/([A-Za-z0-9._-]+)\.pdf")
def pdf_file(st, rq, name):
    # The page count follows the name (1 to 3 pages), so different documents differ.
    pages = 1 + zlib.crc32(name.encode()) % 3
    return 200, ("application/pdf", pdf_bytes(name.replace("-", " ").title(), pages))
