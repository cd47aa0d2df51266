-- The audit table SpiritUkPDSClient's DatabaseController writes one row per PDS request to (every value as text).
CREATE TABLE IF NOT EXISTS audit (
	Workflow_Id VARCHAR(64),
	Workflow_Start VARCHAR(64),
	Workflow_End VARCHAR(64),
	Patient_NHS_ID VARCHAR(32),
	Workflow_Action VARCHAR(32),
	Workflow_State VARCHAR(16),
	Patient_Returned VARCHAR(8),
	Exception_Message TEXT,
	Audit_Event TEXT,
	Epoch_Time VARCHAR(32)
);
