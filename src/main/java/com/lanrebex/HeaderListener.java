package com.lanrebex;

/*
Receives the events produced while tokenizing input: 
attributes, properties, the start and end of a document, 
errors and the finish.
 */
interface HeaderListener {

		void onAttribute(String attributeName, String attributeValue);
		void onProperty(String propertyName, String propertyValue);
		void onDocumentStart();
		void onDocumentEnd();
		
		void onError(int code, String message);
		void onFinish();
}
