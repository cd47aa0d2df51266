/*
 * Tests the static CovidStayFreeDtoMapper in both directions, between the client DTOs and the
 * directory object classes, without any directory. A user DTO is mapped to the LDAP object with a
 * given DN and back. An organization DTO makes the same round trip, and a null organization maps
 * to null.
 */
package com.lanbelor.ldap.user.covidstayfree.mapper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanbelor.covidstayfree.dto.CovidStayFreeKeycloakUserDto;
import com.lanbelor.covidstayfree.dto.CovidStayFreeOrganizerOrganizationDto;
import com.lanbelor.ldap.user.covidstayfree.objectclass.CovidStayFreeKeycloakUser;
import com.lanbelor.ldap.user.covidstayfree.objectclass.CovidStayFreeOrganizerOrganization;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CovidStayFreeDtoMapperTest {

	/**
	 * The Base64 photo "AQI=" becomes the bytes {1, 2}, and the test kit list becomes an array in
	 * the same order.
	 */
	@Test
	void userDtoMapsToLdapObjectAndBack() {
		CovidStayFreeKeycloakUserDto dto = new CovidStayFreeKeycloakUserDto();
		dto.setUniqueIdentifier("u-1");
		dto.setUsername("eva");
		dto.setSurname("Huber");
		dto.setPhotoBase64("AQI=");
		dto.setTestKitIds(Arrays.asList("KIT-1", "KIT-2"));
		dto.setUserPassword("secret");

		// The DN is taken as passed in; the mapper does not build it from the uniqueIdentifier.
		CovidStayFreeKeycloakUser user = CovidStayFreeDtoMapper.mapDtoToUser("uniqueIdentifier=u-1,ou=users", dto);
		assertEquals("uniqueIdentifier=u-1,ou=users", user.getDN());
		assertArrayEquals(new byte[] { 1, 2 }, user.getJpegPhotoBinary()[0]);
		assertArrayEquals(new String[] { "KIT-1", "KIT-2" }, user.getTestKitIds());
		assertEquals("secret", user.getUserPassword()[0]);

		// On the way back the photo is Base64 again, but the password is not copied into the DTO.
		CovidStayFreeKeycloakUserDto back = CovidStayFreeDtoMapper.mapUserToDto(user);
		assertEquals("u-1", back.getUniqueIdentifier());
		assertEquals("eva", back.getUsername());
		assertEquals("AQI=", back.getPhotoBase64());
		assertEquals(Arrays.asList("KIT-1", "KIT-2"), back.getTestKitIds());
		// the password goes only towards LDAP
		assertNull(back.getUserPassword());
	}

	/**
	 * The member DNs come back in the same order, and the eventBound flag keeps its value.
	 */
	@Test
	void organizationKeepsMembersAndEventBound() {
		CovidStayFreeOrganizerOrganizationDto dto = new CovidStayFreeOrganizerOrganizationDto();
		dto.setName("Testzentrum");
		dto.setMember(Arrays.asList("uniqueIdentifier=a", "uniqueIdentifier=b"));
		dto.setEventBound(Boolean.TRUE);

		CovidStayFreeOrganizerOrganizationDto back = CovidStayFreeDtoMapper
				.mapOrganizationToDto(CovidStayFreeDtoMapper.mapDtoToOrganization(dto));
		assertEquals("Testzentrum", back.getName());
		assertEquals(dto.getMember(), back.getMember());
		assertEquals(Boolean.TRUE, back.isEventBound());
		// The cast is needed because mapOrganizationToDto is overloaded, and a bare null would not
		// pick one.
		assertNull(CovidStayFreeDtoMapper.mapOrganizationToDto((CovidStayFreeOrganizerOrganization) null));
	}
}
