/*
 * Checks the SQL a Filter builds from filter objects, and the LIKE escaping of MySqlSpecializer,
 * without touching a database. The first test adds condition groups and an ordering over CDM
 * orders, then compares both the parameterized SQL and the printable form. The second compares
 * escaping with and without LIKE.
 */
package com.melvitro.dto.filter;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.melvitro.dto.DtoTestDS;
import com.melvitro.dto.cdm.CDMOrderDto;
import com.melvitro.dto.cdm.CDMOrderDtoHandle;
import com.melvitro.dto.specializer.MySqlSpecializer;
import com.melvitro.dto.susi.DtoDSService;
import com.melvitro.dto.util.EscapeStringHolder;

/**
 * The SELECT a filter builds (no database needed).
 */
class FilterSqlTest {

	@Test
	void whereOrderAndPrintableSqlFromFilterObjects() throws Exception {
		DtoDSService ds = DtoTestDS.service(false);
		Filter f = new Filter(ds, DtoTestDS.stl());
		FilterElement fe = f.createFetchResultAndRelation(new CDMOrderDtoHandle());
		// The first group holds Status = 2. setORValue on it adds Lpid inside the same
		// parentheses, and the second createANDFilterGroup opens a new group joined by AND.
		FilterGroup fg = fe.createANDFilterGroup(new FilterValue(CDMOrderDto.Status, "=", 2));
		// The '*' in "ab*" makes the builder emit like instead of =, and the printable SQL shows
		// the value as 'ab%'.
		fg.setORValue(new FilterValue(CDMOrderDto.Lpid, "=", "ab*"));
		fe.createANDFilterGroup(new FilterValue(CDMOrderDto.Type, ">", 1));
		fe.createOrderBy(CDMOrderDto.Timestamp, false);

		String sql = f.createSQLString();
		assertTrue(sql.startsWith("SELECT cdm_order.CDM_ORDER_ID,cdm_order.CDM_ORDER_ORDERID,"), sql);
		// The expected strings include the builder's exact spacing, such as the two blanks before
		// OR, so any change in spacing fails here.
		assertTrue(sql.endsWith(" FROM cdm_order WHERE (CDM_ORDER_STATUS = ?  OR CDM_ORDER_LPID like ? )AND(CDM_ORDER_TYPE > ? ) ORDER BY CDM_ORDER_TIMESTAMP DESC"), sql);
		assertTrue(f.createSQLStringPrintable().contains(" FROM CDMOrderDto WHERE (status = '2'  OR lpid like 'ab%' )"), f.createSQLStringPrintable());

		Filter or = new Filter(ds, DtoTestDS.stl());
		FilterElement ofe = or.createFetchResultAndRelation(new CDMOrderDtoHandle());
		ofe.createANDFilterGroup(new FilterValue(CDMOrderDto.Status, "=", 2));
		ofe.createORFilterGroup(new FilterValue(CDMOrderDto.Type, ">", 1));
		assertTrue(or.createSQLString().endsWith("WHERE (CDM_ORDER_STATUS = ? )OR(CDM_ORDER_TYPE > ? )"), or.createSQLString());
	}

	@Test
	void mySqlEscapesLikeWildcardsOnly() throws Exception {
		MySqlSpecializer my = new MySqlSpecializer(DtoTestDS.service(false));
		// With true, % and _ each get a backslash, so 5%_a becomes 5\%\_a and isEscapeDone is
		// true. With false the value stays as given and the flag is false.
		EscapeStringHolder like = my.escapeShitChars(new EscapeStringHolder("5%_a", "5%_a"), true);
		assertEquals("5\\%\\_a", like.getEscapedValue());
		assertTrue(like.isEscapeDone());
		EscapeStringHolder plain = my.escapeShitChars(new EscapeStringHolder("5%_a", "5%_a"), false);
		assertEquals("5%_a", plain.getEscapedValue());
		assertFalse(plain.isEscapeDone());
	}
}
