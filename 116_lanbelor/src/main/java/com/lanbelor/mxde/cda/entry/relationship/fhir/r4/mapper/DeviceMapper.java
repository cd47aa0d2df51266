/*
 * Builds a FHIR R4 Device from a CDA authoring device, using the model name as a manufacturer-type
 * device name and the organization as owner. The constructor runs init, which maps id, name and
 * owner and then runs the mandatory and FHIRPath checks. The owner Organization is built by a
 * nested OrganizationMapper, referenced from Device.owner and kept in a lazily created list that
 * getDeviceReferencedResources returns. That list is null when the device has no organization. A
 * failed mandatory check or an exception that is not an SException leaves the resource null.
 */
package com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Device;

public class DeviceMapper extends ResourceMapper<Device>
{
	//Context
	private com.lanbelor.cda.base.data.Device authorDevice;
	
	//Referenced Resources
	private ArrayList<IBaseResource> deviceReferencedResources = null;
	
	//Holder
	private MXDEHolder holder;
	
	//Logging
	private STL stl;
	
	public DeviceMapper(com.lanbelor.cda.base.data.Device authorDevice, MXDEHolder holder, STL stl) throws SException
	{
		this.resource = new Device();
		this.authorDevice = authorDevice;
		this.holder = holder;
		this.stl = stl;
		init();
	}
	
	private void init() throws SException
	{
		try
		{
			stl.startPart(this.getClass(), "init");
			this.mapId();
			this.mapDeviceName();
			this.mapOwner();
			
			//Check Mandatory Data
			this.checkMandatory();
			
			//Check if the resource is valid
			this.checkFhirPath(stl);
		}
		catch (SException e)
		{
			if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull))
			{
				//Resource is null
				this.resource = null;
				
				//Check if MXDE is failing on this so we can throw it again
				if (MXDEConfiguration.getInstance().isFailOnMandatoryException())
				{
					throw e;
				}
			}
			else
			{
				//Non Mandatory data exception
				stl.addException(STLLevel.ERROR, new STLException(e));
			}
		}
		catch (Exception e)
		{
			stl.addException(STLLevel.ERROR, new STLException(e));
			this.resource = null;
		}
		finally
		{
			stl.stopActPart();
		}
	}
	
	/**
	 * Replaces the device name list with a single entry of type MANUFACTURERNAME. Nothing is
	 * written when there is no model name.
	 */
	private void mapDeviceName()
	{
		if (this.authorDevice.getManufacturerModelName() != null)
		{
			Device.DeviceDeviceNameComponent deviceDeviceNameComponent = new Device.DeviceDeviceNameComponent();
			deviceDeviceNameComponent.setName(this.authorDevice.getManufacturerModelName());
			deviceDeviceNameComponent.setType(Device.DeviceNameType.MANUFACTURERNAME);
			List<Device.DeviceDeviceNameComponent> deviceDeviceNameComponents = new ArrayList<>();
			deviceDeviceNameComponents.add(deviceDeviceNameComponent);
			stl.debug("setting Device.name = "+this.authorDevice.getManufacturerModelName());
			this.resource.setDeviceName(deviceDeviceNameComponents);
		}
	}
	
	private void mapOwner() throws SException
	{
		if (this.authorDevice.getOrganization() != null)
		{
			// An SException from building the organization goes up to init and is handled there
			// like the device's own errors, so a mandatory failure in it can null this Device too.
			OrganizationMapper organizationMapper = new OrganizationMapper(this.authorDevice.getOrganization(), stl);
			this.resource.setOwner(ReferenceCreator.createReference(organizationMapper.getResource()));
			this.addReferencedResource(organizationMapper.getResource());
		}
	}
	
	/**
	 * The list is created on first use, so it stays null when no owner was mapped.
	 */
	private void addReferencedResource(IBaseResource r)
	{
		if (this.deviceReferencedResources == null)
		{
			this.deviceReferencedResources = new ArrayList<>();
		}
		this.deviceReferencedResources.add(r);
	}
	
	public ArrayList<IBaseResource> getDeviceReferencedResources()
	{
		return this.deviceReferencedResources;
	}
	
	/**
	 * Each check throws from inside a forEach lambda, which stops at the first failing component.
	 * The RuntimeException is then rewrapped as MandatoryResourceValueNull, which makes init
	 * discard the resource.
	 */
	@Override
	public void checkMandatory() throws SException
	{
		/*
		 * deviceName - Must have a value for name and a type
		 */
		try
		{
			//deviceName
			if (this.resource.hasDeviceName())
			{
				this.resource.getDeviceName().forEach(X ->
				{
					if (X.getName().isEmpty())
					{
						throw new RuntimeException("Device Resource does not contain the mandatory value deviceName.name");
					}
					if (!X.hasType())
					{
						throw new RuntimeException("Device Resource does not contain the mandatory value deviceName.type");
					}
				});
			}
			
			//specialization
			if (this.resource.hasSpecialization())
			{
				this.resource.getSpecialization().forEach(X ->
				{
					if (!X.hasSystemType())
					{
						throw new RuntimeException("Device Resource does not contain the mandatory value specialization.systemType");
					}
				});
			}
			
			//version
			if (this.resource.hasVersion())
			{
				this.resource.getVersion().forEach(X ->
				{
					if (!X.hasValue())
					{
						throw new RuntimeException("Device Resource does not contain the mandatory value version.value");
					}
				});
			}
			
			//property
			if (this.resource.hasProperty())
			{
				this.resource.getProperty().forEach(X ->
				{
					if (!X.hasType())
					{
						throw new RuntimeException("Device Resource does not contain the mandatory value property.type");
					}
				});
			}
		}
		catch (RuntimeException e)
		{
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
		}
	}
}
