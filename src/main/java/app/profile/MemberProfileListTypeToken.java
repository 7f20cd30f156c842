package app.profile;

import a.e.f.x.a_2;

import com.galvovik.hometeamns.models.MemberProfile;

import java.util.List;

/**
 * Declares the same type argument as MemberProfileListToken.
 */
public final class MemberProfileListTypeToken extends a_2<List<? extends MemberProfile>> {
}
