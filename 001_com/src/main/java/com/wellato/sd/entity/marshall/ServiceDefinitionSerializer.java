/*
 * Marshals an Application to a byte array with the Application context. No formatting property is
 * set, so the output is not indented.
 */
package com.wellato.sd.entity.marshall;

import com.wellato.sd.entity.Application;
import com.wellato.sd.entity.CustomException;

import java.io.ByteArrayOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

public class ServiceDefinitionSerializer{

	public ServiceDefinitionSerializer(){
		super();
	}
	public byte[] serialize(Application application) throws Exception {

		JAXBContext context;
		try {
			if(application==null){
				throw new Exception("Invalid Service Definition");
			}
			ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
			context = JAXBHelper.getApplicationContext();
			Marshaller marshaller = context.createMarshaller();
			marshaller.marshal(application, outputStream);
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the full
			// output afterwards.
			outputStream.close();
			return outputStream.toByteArray();
		} catch (Exception e) {
			throw new CustomException("Invalid Context", 6);
		}
	}
}
