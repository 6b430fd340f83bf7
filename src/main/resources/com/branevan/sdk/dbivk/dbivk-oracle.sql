-- Tables of the DB invoke queue (dbivk), Oracle dialect. The names are those of the README's example:
-- an app names its own through Defination.setInvokeTable / setSyncTable.

-- One row per queued call. The app inserts it: INVOKE_SEQ (from the sequence) orders the loading,
-- GRP is 0..maxGrp-1 (DBInvokeContext.getGrp), EXECUTE_FLAG '1' (or '2') waits for the REQUEST
-- processor, '3'/'4'/'5' for the RETURN processor; the handlers move it on.
create table DBIVK_INVOKE (
	INVOKE_ID VARCHAR2(64) not null primary key,
	INVOKE_SEQ NUMBER(19) not null,
	PROCESSOR_ID VARCHAR2(100) not null,
	METHOD VARCHAR2(100) not null,
	GRP NUMBER(10) not null,
	SYNC VARCHAR2(100),
	SYNC_INVOKE CHAR(1),
	EXECUTE_FLAG CHAR(1) not null,
	DELAY_FLAG CHAR(1),
	LOCK_INSTANCE VARCHAR2(200),
	LOCK_END_TIME DATE,
	REQUEST_EXE_COUNT NUMBER(10) default 0 not null,
	REQUEST_FAIL_MSG VARCHAR2(4000 CHAR),
	RETURN_EXE_COUNT NUMBER(10) default 0 not null,
	RETURN_FAIL_MSG VARCHAR2(4000 CHAR)
);

create sequence DBIVK_INVOKE_SEQ;

-- One row per running processor instance: the groups assigned to it and the groups it has locked
-- (-1/-1 for none), kept alive through VALIDATE_END_TIME. PROCESSOR_TYPE is '1' REQUEST, '2' RETURN.
create table DBIVK_SYNC (
	PROCESSOR_ID VARCHAR2(100) not null,
	PROCESSOR_TYPE CHAR(1) not null,
	INSTANCE_ID VARCHAR2(200) not null,
	LOCK_GRP_FROM NUMBER(10),
	LOCK_GRP_TO NUMBER(10),
	ASS_GRP_FROM NUMBER(10),
	ASS_GRP_TO NUMBER(10),
	VALIDATE_END_TIME DATE,
	primary key (PROCESSOR_ID, PROCESSOR_TYPE, INSTANCE_ID)
);
